/*
 * Activates a printer SDK from an encrypted license and checks the connected device before use.
 * blActivateLibrary must run first: it decrypts the license through decryptLicense, stores its
 * lines in licenseFields, and sets the license mode, model type and the verified, dialog-shown and
 * full-mode flags, showing an alert or info dialog on the way. verifyDevice later asks the device
 * for its serial number and matches it against licenseFields, while doDeviceReset and sGetDevSerNo
 * talk to the device through sendCommand. sendCommand, startTimer and cancelTimer share the static
 * timer and timedOut flag, so a timed exchange starts the timer before waiting and cancels it when
 * the wait ends. The static help flag gates almost all logging.
 */
package com.valleria.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Setup
{
	/**
	 * Prefix for the log tags; logTag is the tag used by most log calls here.
	 */
	static final String tagPrefix = "Prowess SDK ", 
		logTag = tagPrefix + "Setup";
	static final int errorCodeA=-25, errorCodeB=-52;
	static final int flagOn = 1;
	static final int flagOff = 0;
	static final int noneValue = -1;
	private static final String 
		productTitle = "Prowess Pride SDK", 
		demoMessage = "The Library being used by this Application is a demo version only."+"\n"+"Rights reserved by Sample Corp.", 
		partialActivationMessage = "This License is a Demo Version of Prowess SDK"+"\n"+"Partially Activated",
		fullVersionMessage = "This is a Full Version of Prowess SDK", 
		illegalVersionMessage = "This is an Illegal Version of Prowess SDK and is Inactivated",
		versionString = "1.01";
	private static final byte[]
			signatureA = {-118, -55, -110, 4, 95}, signatureB = {-118, -56, 4};
	
	/**
	 * Static, so every instance shares them: timedOut ends the wait loop in sendCommand, and help
	 * switches on the debug logging and the stack traces printed in catch blocks.
	 */
	static volatile boolean timedOut=false, help=false;
	private boolean dialogShown = false, fullModeFlag = false;
	byte[] buffer = new byte[10];
	/**
	 * Set to PRINTER_MAG_MODE by doDeviceReset and by a successful activation.
	 */
	PrinterMode printerMode = PrinterMode.INVALID_MODE;
	/**
	 * Volatile, so a value written on one thread is seen by the next check on another.
	 */
	private volatile boolean deviceReset = false;
	/**
	 * Static, so it holds only the timer most recently started by any instance, and cancelTimer
	 * acts on that one.
	 */
	private static Timer timer;
	private TimerTask timerTask;
	/**
	 * Milliseconds startTimer waits before running the timeout task, giving each command two
	 * seconds to answer.
	 */
	private long timerDelay = 2000;
	/**
	 * Once set by activation in demo or full mode, verifyDevice returns 0 without contacting the
	 * device; a Device_List license clears it so that the serial check must pass.
	 */
	private volatile boolean deviceVerified = false;	
	private InputStream responseStream = null;
	/**
	 * Length in bytes of the initialization vector read from the front of the license stream; AES
	 * works on 16-byte blocks, so CFB needs an IV of that size.
	 */
	private static final int IV_LENGTH = 16;
	/**
	 * Starts as demo; blActivateLibrary moves it to FULL_VERSION or DEVICE_LIST only when the
	 * license says so.
	 */
	LicenseMode licenseMode = LicenseMode.DEMO_MODE;
	/**
	 * Stays INVALID until the license names a model type that blActivateLibrary recognises.
	 */
	ModelType modelType = ModelType.INVALID;
	Context context;
	int pendingCount;
	private String pendingText = "";
	private static String emptyText = "";
	private volatile boolean activated = false;
	/**
	 * Its bytes become the AES key in decryptLicense, so the string must encode to 16, 24 or 32
	 * bytes, or Cipher.init throws and activation falls back to demo mode.
	 */
	private static String decryptKey = "YOUR_LICENSE_KEY";
	/**
	 * Lines of the decrypted license; empty until blActivateLibrary decrypts one, and verifyDevice
	 * compares the device serial with every entry.
	 */
	String[] licenseFields = new String[0];
	InputStream inputStream = null;
	OutputStream outputStream = null;
	/**
	 * setFullLicense keeps these linked: turning fullLicense on also turns extendedLicense on.
	 */
	boolean fullLicense = false, extendedLicense = false;
	
	/**
	 * Starts with the device not reset and the library not activated, so blActivateLibrary has to
	 * run before activation holds.
	 */
	public Setup() throws Exception
	{
		setDeviceReset(false);
		activated = false;		
		if(activated)
			throw new Exception();
	}

	private void showAlert(Context context,
			String title, String message)
	{
		// Image bytes embedded as hex, turned into a byte array here and decoded below into the
		// alert's icon.
		byte[] pngData = 
			HexString.hexToBuffer(
					"89504E470D0A1A0A0000000D49484452000000240000002408020000006E620FCF" +
					"0000000373424954050605330B8D80000005AB494441544889BD973F681B591EC7" +
					"BF1B5EE027D0C133B818C116799062674971635244E2B658C16EA1C0C2DADCC1D9" +
					"5C11442A7395778B8B538521D5944EB5F116BBC8CDE22D16ECE638A550D0140A33" +
					"07393C01072B85610409E88105F3033F78578C2CC992ECD8DCB13FC48FE1CD9BF7" +
					"79BF3FEFF77BFAC45A8BDF4BC435E7738FE33E77BB838800000BC51209592A2E912" +
					"99170FE2F301D1EEFA63AECEA08458681EB54178A1555F4489408F28A2B7D640A9" +
					"B5EFCA1D17ED78061069474DDC59AE7AC20074C8AF938EF938B63C6CDE367C9878" +
					"61EA4241600AA3875CF592392DD77DDB0151E1C1EB046F236AEDCAD6426BBFF55B" +
					"5FC4515E252AA9D27FDD3A3E7712DE8B89B4D15846E235ECEB2236B6D1446E57B5" +
					"5220240822040428E9E1D476DFE63333BC9E6AE69AD9D63596F1037DED40166EE0" +
					"30525ABAB77B6B4E695E595E68B260962C3671A6C30F50CA0F9A25DFE93F771CBD" +
					"22C0A422F08BD205441C7DD3BDCB0D6469D88882030B609133681CE46C67A77677" +
					"7D6B273B0ECF428E8787EA8365B4E10BABBC9FA98846124CE518920208B92882647" +
					"F2E7C64F8DCB608DD7AB41E8FA2D2708DDE771CDDA2C3BE97B773D08CCEE3DD792E" +
					"4B4C534D651184DAE3FCE9BB8B79D0EE27ED65F282CB0E1FBB71F03E43FF5E357F" +
					"1F9380DB55C949FBB9F6759561085E6CB8958F258AFFC75E5E8F0689C9C2317365" +
					"E2F072D3708DDA0A5760FEBD6DAAC9F911865DD384EE5BBE5A813596BEDE9D9D72" +
					"7D67FE293A0FC37697DF0349876639436FCD00D42D76F29BFA50EDEEF596BD7FFB" +
					"E2EA504818AE348AC3F5CBF28B3DBCDF69874B63FF7B63B7C7D7A96FA3BFF59EB7" +
					"392FB015858BFFB2F003060C344C40C02D8300CE238A69BC4A74C05E28CE90F677" +
					"E031368FBC7EDED9FB78723673E8FC2C8BBE7C14000D0A69B991E1B0648B3AE7EB" +
					"A3674F1C87B04000402A3F64D6D141B08CCC6728A4482F6F7F7BD7B1E1BBE0100" +
					"AC35A74492A1A52029D505D50630D0039DEB7C5D292409728A0E3313E690D870FB" +
					"653BF7AD0090E83604E9414F16A5662651BA1046A37A419AF5581B3D3763739DBE" +
					"4F010C2D23011826926C20852CCC56F409B968C54B74F226018304DD00D0374C20" +
					"364C00B3A64B3BC57549B9CEBB810050A2520C96F93BA2BE4925DC3C42300090675" +
					"A3EB2F1FD46411400D04D1A56003009E28C87BBB9497CCA003293154401378727010" +
					"202000907823473EE7D3DE8A188F865BCF4C5D2E4EEA494DDC3AEFFD4BFCCF02939" +
					"DFDB6E00507209204904C352C8741001908E9CF286D67AFB87ED8FAEAF7BFAFED7F" +
					"7593330DD456F0000A45B5CCA3DAB99D341CCA6A76EA9D2ADD214EFBB47DFF5DEF" +
					"52E87D5BEADB5C37649959257C9D4AB1C06B5589579361269EEE6C6F98FFCD9687B" +
					"65EF221E6BAE942BDD37DDBCD62C9597767ED839376354D9B63A553F549B4DC70FD" +
					"556A76CADCD4E32754B61545531AEB0AB7F5E6DB7DAA36FA338AA3FA8635E0F5AF" +
					"D7675541BC7B0A3FE9EDF5241A8365B8E1FAA83F7BBD6DABDDFF626EA3D4D74E7A" +
					"B6AFF893FBF79EE26F5CDA61384CA6F395B9D72FFF4C85A5B7FB09E9FBC6B31725D" +
					"7F509F5CFFFCB5204B9FBFAE052D15846ED071770FEBD666D6DAFADFEA93BD43922" +
					"441435D9444E44807188E8F6656BFACDAF317AD990BCF49B41597375B2A88DD2054" +
					"8D64B59F1D596BEB0FEB73F64E44828632D9C98836BEDF986D7873EE8DE9C9C1F3B" +
					"8B6F5DADD8A5DBFA51AC97266D33C7EEE6D779237DB9701D4BEAA0DFBF88CCCBF11" +
					"B3E9ED1F3FEEEA66DE3524A9CAA7EBEEE23280E63F9B3BBFECB45FB493B7C9E4A9" +
					"F0FEE855BFACAEFD65CDBB37EFC608E0F2EB7777B0DF3C7E06EE6B66004A566B9F" +
					"3D268CFFAA24FF4E78C0EE1D97245D04B8226C880C8F9F1D7C68F60609098281EB" +
					"D4DCC59A9215E04A806BC186C8AE6EC7BD5F538EF26E4920252BA5A2AB162B3024" +
					"69810DE7A7F0924D5C1176C6343DCD693A48D8F4D34142020C2A912210154B0BA2" +
					"E4142F0CD8B561FFA3FC17F26EDC58405B2F180000000049454E44AE426082"
			);		
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(pngData, 0, 
				pngData.length);
		
		// Wrapping the bitmap with the context's resources lets the drawable scale to the screen
		// density.
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Not cancelable, so the dialog closes only through the OK button, whose listener receives
		// this Setup.
		builder.setIcon(drawable)
			.setMessage(message).setCancelable(false)
			.setPositiveButton("OK",
				new OkClickListener(this));
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Synchronized on this object, so only one command is in flight per instance; returns null on
	 * timeout, on any exception, or when no reply is expected.
	 */
	private synchronized byte[] sendCommand(byte[] command,
		OutputStream outputStream, InputStream inputStream,
		boolean isResponseExpected)
	{
		byte[] buffer = new byte[30];
		int response = 0;
		try
		{
			if(help)
				Log.d(tagPrefix+"Setup",
		    		"Command is " + HexString.bufferToHex(command));
			
			// Reset before the timer starts, so a flag left true by an earlier timeout does not
			// end this wait at once.
			timedOut = false;
			outputStream.flush();
			SystemClock.sleep(50);
			
			// The timer starts before the write, so a device that never answers still has the wait
			// ended after timerDelay.
			startTimer();
			outputStream.write(command);
						
			synchronized (inputStream)
			{
				// Busy-waits: nothing in this method sets timedOut, so the loop ends only when
				// data is available, when no reply is expected, or when another thread sets the
				// flag once the scheduled task runs.
				while(true)
					if(timedOut)
					{
						cancelTimer();
						if(help)
							Log.d(logTag, "No Response ");
						return null;
					}
					else if(!isResponseExpected || 
							inputStream.available() > 0)
					{
						cancelTimer();
						// Gives the rest of the reply half a second to arrive, because a single
						// read follows and takes only what is already buffered, at most 30 bytes.
						SystemClock.sleep(500);
						
						if(isResponseExpected)
							response = inputStream.read(buffer);
						break;
					}
			}
			
			if(response > 0 && isResponseExpected)
			{
				Thread.sleep(500);
				if(help)
					Log.d(logTag,
						"Response is : " + response + " : " +
							HexString.bufferToHex(buffer));
			}
			else
			{
				if(help)
					Log.d(logTag, "Response is not Expected");
			}
		}
		catch(Exception e)
		{
			if(help)
			{
				Log.e(logTag, "sendrecv Exception Generated : "	+ e);
				e.printStackTrace();
			}
			return null;
		}
				
		// The hex round trip copies the first response bytes into a new array; for example, a
		// 5-byte read returns a 5-byte array instead of the whole 30-byte buffer.
		if(isResponseExpected)
			return HexString.hexToBuffer(
				HexString.bufferToHex(buffer, 0, response));
		else
			return null;
	}
	
	/**
	 * Expects the stream to hold the IV followed by ciphertext, reads it to its end, and returns
	 * the plaintext split into lines.
	 */
	private static String[] decryptLicense(InputStream inputStream, String decryptKey) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] initializationVector = new byte[IV_LENGTH];
		// The first IV_LENGTH bytes of the stream are the IV; everything after them is ciphertext.
		inputStream.read(initializationVector);
		if (help){
			Log.d("Prowess SDK Setup", ">>> Decrypting");
		}
		// CFB8 works byte by byte, so the ciphertext needs no padding and the plaintext is exactly
		// as long as it.
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(decryptKey.getBytes(), "AES"),
				new IvParameterSpec(initializationVector));
		InputStream decryptedInputStream = new CipherInputStream(inputStream, cipher);
		int bytesRead;
		byte[] buffer = new byte[1024];
		StringBuffer str = new StringBuffer();
		// Reads until the cipher stream reports end of stream with -1; each chunk is turned into
		// text on its own with the platform default charset.
		while ((bytesRead=decryptedInputStream.read(buffer))>=0) {
			str = str.append(new String(buffer, 0, bytesRead));
		}
	    String data = str.toString();
	    if (help){
	    	Log.d("Prowess SDK Setup", "Decoded Data : \n"+data);
	    }
	    // Lines are split on \n only, so a \r before it stays in the line until a trim removes it.
	    String[] splitData = data.split("\n");
	    if (help){
	    	Log.d("Prowess SDK Setup", "Decoded Data Lines: "+splitData.length);
	    }
	    for (int i=0; i < splitData.length; i++) {
			// the first ten lines are "label:value" pairs
			if (i < 10){
			    // Keeps the text after the first colon, trimmed, so "Version : Full_Version" gives
			    // "Full_Version"; a line without a colon has indexOf -1, so the whole line is
			    // kept, trimmed. Lines from index 10 onward are left as they are.
			    splitData[i] = splitData[i].substring(splitData[i].indexOf(":")+1).trim();
			}	    	
	    	if (help){
			Log.d("Prowess SDK Setup","Data i : "+(i+1)+" : "+splitData[i].trim());
	    	}
	    }	
	    if (help){
		Log.d("Prowess SDK Setup", ">>> Decrypting Over "+ splitData.length);
	    }	    
	    return splitData;
	}

	/**
	 * Shows a title-less, scrollable dialog with an image, the message in white on black and a
	 * second text line, then hands it to a DismissThread together with this Setup.
	 */
	private void showInfoDialog(Context applicationContext, String message, String str2) {
		// Loaded from the classpath relative to the package of Setup, not from Android resources.
		URL imageUrl = Setup.class.getResource("support");
		InputStream in = null;
		Bitmap bm = null;
		
		try
		{
			in = imageUrl.openStream();
			bm = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException ie)
		{
			if (help){
				Log.i(logTag,"Image 1 Error");
			}
			ie.printStackTrace();
		}
		
		Dialog messageDialog = new Dialog(applicationContext);
		
		messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = new LinearLayout(applicationContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		// FILL_PARENT is the older name of MATCH_PARENT and has the same value.
		ViewGroup.LayoutParams layoutParams 
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(5, 5, 5, 5);
		layout.setBackgroundColor(Color.BLACK);
		
		ScrollView scrollView = new ScrollView(applicationContext);
		ViewGroup.LayoutParams scrollViewLP 
		  = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollViewLP);
				
		LinearLayout layout1 = new LinearLayout(applicationContext);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams1 
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout1.setLayoutParams(layoutParams1);
		layout1.setGravity(Gravity.LEFT);
		
		ImageView imageView1 = new ImageView(applicationContext);
		ViewGroup.LayoutParams ivLayoutParams 
		   = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView1.setLayoutParams(ivLayoutParams);
		imageView1.setImageBitmap(bm);
		// FIT_XY stretches the image to the full width set above without keeping its aspect ratio.
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		layout1.addView(imageView1);
		layout.addView(layout1);
		
		LinearLayout layout2 = new LinearLayout(applicationContext);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams2 
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout2.setLayoutParams(layoutParams2);
		// The message row is right-aligned, while the second text row below is left-aligned.
		layout2.setGravity(Gravity.RIGHT);
		layout2.setPadding(5, 5, 5, 5);
		
		TextView tv1 = new TextView(applicationContext);
		tv1.setTextColor(Color.WHITE);		
		tv1.setText(message);
		tv1.setTextAppearance(applicationContext,
			android.R.style.TextAppearance_Medium);
		layout2.addView(tv1);
		layout.addView(layout2);
		
				
		LinearLayout layout3 = new LinearLayout(applicationContext);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams3 
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout3.setLayoutParams(layoutParams3);
		layout3.setGravity(Gravity.LEFT);
		layout3.setPadding(5, 5, 5, 5);
		
		TextView tv2 = new TextView(applicationContext);
		tv2.setTextColor(Color.WHITE);
		tv2.setText(str2);
		tv2.setTextAppearance(applicationContext,
			android.R.style.TextAppearance_Medium);
		layout3.addView(tv2);
		layout.addView(layout3);
		
		// The ScrollView holds the whole layout, so long text can be scrolled instead of being cut
		// off.
		scrollView.addView(layout);
		messageDialog.setContentView(scrollView,
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		messageDialog.show();
		// The dialog is shown before the thread starts, so it is already on screen when the thread
		// receives it.
		DismissThread disThread = new DismissThread(this, messageDialog);
        disThread.start();	
	}

	/**
	 * Builds the same layout as showInfoDialog but with default colours, an OK button at the
	 * bottom and no automatic dismissal; the button's listener receives this Setup and the dialog.
	 */
	private void showOkDialog(Context context, String message,
		String str2)
	{
		URL imageUrl = Setup.class.getResource("support");
		Bitmap bm = null;
		InputStream in=null;
		
		try
		{
			in = imageUrl.openStream();
		}
		catch (IOException ie)
		{
			if (help)
				Log.i(logTag,"Image not available");
			in=null;
		}	
		try
		{
			bm = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException ie)
		{
			if (help)
				Log.d(logTag,
					"Try......!>>>>>> Bitmap Exception...! Caught");
			ie.printStackTrace();
		}
		
		Dialog messageDialog
			= new Dialog(context);
		
		messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(5, 5, 5, 5);
		
		ScrollView scrollView = new ScrollView(context);
		ViewGroup.LayoutParams scrollViewLP
		  = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollViewLP);
				
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams1
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout1.setLayoutParams(layoutParams1);
		layout1.setGravity(Gravity.LEFT);
		
		ImageView imageView1 = new ImageView(context);
		ViewGroup.LayoutParams ivLayoutParams
		   = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView1.setLayoutParams(ivLayoutParams);
		imageView1.setImageBitmap(bm);
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		layout1.addView(imageView1);
		layout.addView(layout1);
		
		LinearLayout layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams2
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout2.setLayoutParams(layoutParams2);
		layout2.setGravity(Gravity.RIGHT);
		layout2.setPadding(5, 5, 5, 5);
		
		TextView tv1 = new TextView(context);		
		tv1.setText(message);
		tv1.setTextAppearance(context,
			android.R.style.TextAppearance_Medium);
		layout2.addView(tv1);
		layout.addView(layout2);
		
				
		LinearLayout layout3 = new LinearLayout(context);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams3
			= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		layout3.setLayoutParams(layoutParams3);
		layout3.setGravity(Gravity.LEFT);
		layout3.setPadding(5, 5, 5, 5);
		
		TextView tv2 = new TextView(context);
		tv2.setText(str2);
		tv2.setTextAppearance(context,
			android.R.style.TextAppearance_Medium);
		layout3.addView(tv2);
		layout.addView(layout3);
		
		scrollView.addView(layout);
		messageDialog.setContentView(scrollView,
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		Button button = new Button(context);
		button.setLayoutParams(
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setText("OK");
		// The button is added after the layout became the content view; it still appears because
		// the layout is already attached through the ScrollView.
		layout.addView(button);
		button.setOnClickListener(new ButtonClickListener(this, messageDialog));
		
		messageDialog.show();
	}

	/**
	 * A fresh task for each timer start, since a TimerTask cannot be scheduled a second time.
	 */
	private TimerTask createTimerTask()
	{
		return new TimeoutTask(this);
	}
	
	private void startTimer()
	{
		try
		{
			// A new Timer each time, because a cancelled Timer cannot schedule again; exceptions
			// from scheduling are swallowed, which leaves sendCommand waiting without a timeout.
			timer = new Timer();
			timerTask = createTimerTask();
			
			if(help)
				Log.d(tagPrefix + "Setup", "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
			timer.schedule(timerTask, timerDelay);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * With no timer running, the call throws a NullPointerException inside, which is swallowed, so
	 * repeated calls do nothing further.
	 */
	final void cancelTimer()
	{
		try
		{
			timer.cancel();
			timerTask = null;
			timer = null;
			if(help)
				Log.d(logTag, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Returns 0 when the device serial matches a license line or the device was already verified,
	 * and -1 on null streams, I/O errors or no match; it writes to the device directly rather than
	 * through sendCommand, so no timer guards the read.
	 */
	synchronized int verifyDevice(String deviceSerialNumber,
			OutputStream outputStream, InputStream inputStream)
	{
		    		
		if(isDeviceVerified())
			return 0;
		
		if(inputStream == null || outputStream == null)
			return -1;
				
		// Kept as the stream this Setup last used for verification.
		responseStream = inputStream;
		byte[] buffer;
		int response = 0;
		String serialNumber = "";
		String[] inputs;
										
		if(getModelType() != ModelType.PRIDE_GEN &&
				getModelType() != ModelType.LEGEND_GEN)
		{
			// Models other than the two GEN types are asked with this command and a fixed
			// one-second wait, not the timer used by sendCommand.
			byte[] command = {29, 73, 1};
			  
			buffer = new byte[30];
			try
			{
				outputStream.flush();
				SystemClock.sleep(100);
	    	
				outputStream.write(command);
				SystemClock.sleep(1000);
								
	    		synchronized (inputStream)
	        	{
					// A single read after the wait takes whatever has arrived, up to 30 bytes.
					response = inputStream.read(buffer);
					
				}
	    
				if(help)
				{
	    			Log.d(logTag, "Response 1 is "
	    					+ HexString.bufferToHex(buffer, 0, response));
	    		}
	    		// Zero-filled, so after the copy the unused tail becomes NUL characters, which
	    		// trim below removes because it strips every char up to a space.
	    		byte[] temp = new byte[30];
	    		System.arraycopy(buffer, 0, temp, 0, response);

	    		if(help) {
	    			Log.d(logTag, "Response 2 is " +
	    					HexString.bufferToHex(temp));
	    		}
	    		
	    		String serialNumber1 = new String(temp);
	    		
	    		if(help)
	    		{
	    			Log.d(logTag, "Response 3 is "
	    					+ serialNumber1.trim());
	    		}
	    		serialNumber = serialNumber1.trim();
			}
			catch(IOException e)
	        {
		    	if(help)
		    	{
		    		Log.d(logTag,
						"Exception Generated...!");
	    		}
		    	e.printStackTrace();
		    	return -1;
	    	}
		}
		else
		{
			// the PRD_GEN or LEG_GEN type:
			buffer = new byte[30];
			byte[] signature = {-118, -51, -103, 4};
			
			try
			{
				outputStream.flush();
				SystemClock.sleep(100);
				
				outputStream.write(signature);
				
				SystemClock.sleep(1000);
				
				synchronized (inputStream)
				{
					response = inputStream.read(buffer);
				}
					
    			if(help)
    			{
    				Log.d(logTag, "Response 1 is "
    					+ HexString.bufferToHex(buffer, 0, response));
    			}
    			byte[] temp = new byte[30];
    			
    			// Skips the first three reply bytes and takes the next 20 as text, that is, bytes
    			// 3 to 22 of the 30-byte buffer.
    			System.arraycopy(buffer, 3, temp, 0, 20);

    			if(help)
    				Log.d(logTag, "Response 2 is "
    					+ HexString.bufferToHex(temp));
    				
    			String serialNumber1 = new String(temp);
    			
    			if(help)
    				Log.d(logTag, "Response 3 is "
    					+ serialNumber1.trim());
    					
    			serialNumber1 = serialNumber1.trim();
    			// Keeps what follows the first colon, so "ID:12345" becomes "12345"; with no
    			// colon, the whole trimmed text stays.
    			serialNumber =  
   	                serialNumber1.substring(	                                       
   	                	serialNumber1.indexOf(":")+1);
			}
	    	catch (IOException e)
	    	{
	    		if(help)
		    	{
		    		Log.d(logTag,
						"Exception Generated...!");
	    		}
		    	e.printStackTrace();
		    	return -1;
	    	}
		}

		inputs = licenseFields;
		boolean deviceVerified = false;
				
		if(help)
			Log.d(logTag,
				">>>> The device is : " + serialNumber);
		
		// Any license line may match, including the trimmed field values in the first ten lines,
		// not only the device lines from index 11.
		for(int i=0; i < inputs.length; i++)
		 if(serialNumber.equals(inputs[i].trim()))
		 {
			 setDeviceVerified(true);
			 if(help)
				 Log.d(logTag,
					 "The impress device " + inputs[i] +
					 	" is verified");	
			 deviceVerified = true;
			 break;
		 }
		if(!deviceVerified)
		{
			if(help)
				Log.d(logTag,
					"The impress device " + serialNumber +
						" is NOT verified");	
			return -1;
		}
		
		if(help)
			Log.d(logTag,
				"The impress device " + serialNumber +
					" is verified");
		
		setDeviceVerified(true);
		
		return 0;
	}

	void setModelType(ModelType modelType)
	{
		this.modelType = modelType;
	}
	
	void setLicenseMode(LicenseMode licenseMode)
	{
		this.licenseMode = licenseMode;
	}
		
	void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}
	
	void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}
	
	/**
	 * Runs at most once while the reset flag stays set; only the ESC model types get a command,
	 * and the others are just marked as reset.
	 */
	void doDeviceReset(OutputStream outputStream,
		InputStream inputStream)
	{
		if(help) Log.d(logTag, "doDeviceReset");
		
		if(isDeviceReset())
		{
			if(help) Log.d(logTag, "Already Reset");			
			return;
		}
		
		if(help) Log.d(logTag, "Resetting");
		
		if(getModelType() == ModelType.LEGEND_ESC ||
				getModelType() == ModelType.PRIDE_ESC ||
				getModelType() == ModelType.BOTH_GEN_ESC)
		{
			boolean expectResponse = true;
			
			byte command[] = {27, 64, 29, 97, 1};
			
			// The reply is only logged; the device counts as reset whether or not it answered.
			byte[] response = sendCommand(command, outputStream, inputStream, expectResponse);
			
			if(response != null)
			{
				if(help)
					Log.d(logTag, "Reset Deivce : "+HexString.bufferToHex(response));
			}
		}
		
		// Set regardless of the reply, so later calls return at once until setDeviceReset(false)
		// is called.
		setDeviceReset(true);
		
		if(help) {
			Log.d(logTag, "Device is Reset");			
		}
		printerMode = PrinterMode.PRINTER_MAG_MODE;
	}

	void setDialogShown(boolean dialogShown)
	{
		this.dialogShown = dialogShown;
	}

	boolean isDialogShown()
	{
		return dialogShown;
	}

	void setFullMode(boolean fullModeFlag)
	{
		this.fullModeFlag = fullModeFlag;
	}

	boolean isFullMode()
	{
		return fullModeFlag;
	}
	
	/**
	 * Must be called from a method whose name contains onCreate; reads and decrypts the license
	 * named by the raw resource id, or the external file if present, and returns true only when
	 * the license is accepted in demo or full mode.
	 */
	public boolean blActivateLibrary(Context context, int Resource)
	{
		this.context = context;
		
		// Once activated, later calls return true without reading the license again, though
		// context is still replaced above.
		if(activated)
			return true;
		
		// Looks at the frame at index 3 of the current stack trace, taken here to be the caller of
		// this method, and refuses activation unless its method name contains onCreate.
		if(!Thread.currentThread().getStackTrace()[3].getMethodName().contains("onCreate"))
		{
			if (help) Log.e(logTag, "Not in onCreate Method, Library is not Activated");
			return false;
		}
		else
		{
			if (help) Log.d(logTag, "onCreate Method Verified");
		}


		try
		{
			BufferedInputStream bufferedInputStream
				= new BufferedInputStream(
						context.getResources().openRawResource(Resource));
			String[] data = {};
			
			// an external license file overrides the bundled one
			File sdcard = Environment.getExternalStorageDirectory();
			// If the file opens, its stream replaces the raw-resource stream; if it is missing,
			// the bundled license is used.
			try {
				if (help) Log.e(logTag, "Location : "+sdcard+"/Prowess/ExtLicense");
				FileInputStream fis = new FileInputStream(sdcard+"/Prowess/ExtLicense");
				bufferedInputStream = new BufferedInputStream(fis);
				if (help) Log.e(logTag, "<<<<<<<<<<External License Detected>>>>>>>>>>>");
			} catch (FileNotFoundException e) {
				if (help) Log.e(logTag, "<<<<<<<<<<External License Not Present>>>>>>>>>>>");
			}
			

			if(help) {
				Log.d(logTag, "Enq/Deq Just Started....!");
			}
			// Any failure from here on, including a wrong key, an unreadable stream or a license
			// with too few lines for the indexes used, jumps to the catch block and the demo
			// fallback.
			data = decryptLicense(bufferedInputStream, decryptKey);
			licenseFields = data;
			
			if(help) {
				Log.d(logTag, "Setup  0 Library           : "+data[0]);
				Log.d(logTag, "Setup  1 Cutomer Name      : "+data[1]);
				Log.d(logTag, "Setup  2 Customer Address  : "+data[2]);
				Log.d(logTag, "Setup  3 Customer City     : "+data[3]);
				Log.d(logTag, "Setup  4 Status Alert Box  : "+data[4]);
				Log.d(logTag, "Setup  5 Demo/Full Versoin : "+data[5]);
				Log.d(logTag, "Setup  6 Firmware Version  : "+data[6]);
				Log.d(logTag, "Setup  7 Issue Date        : "+data[7]+"\n");
				Log.d(logTag, "Setup  8 Sreial No Disp    : "+data[8]);
				Log.d(logTag, "Setup  9 Future Use        : "+data[9]+"\n");
				Log.d(logTag, "Setup 10 Extra             : "+data[10]);
			}

			
			// Field 0 must name this SDK; any other value gives demo mode with the device treated
			// as verified, shows the demo alert and returns false.
			if (!data[0].equals("Prowess_Legend_Pride_SDK")){
				Log.e(logTag, "Improper License is Obtained");
				setDialogShown(true);
				setFullMode(false);
				setLicenseMode(LicenseMode.DEMO_MODE);
				setModelType(ModelType.BOTH_GEN_ESC);
				setDeviceVerified(true);
				showAlert(context, "Prowess Pride SDK", "The Library being used by this Application is a demo version only."+"\n"+"Rights reserved by Sample Corp.");
				return false;
			}
			if (help) System.out.println("Prowess_Legend_Pride_SDK");
			
			// setDetection is always true, so the license type check below always runs.
			boolean showAlert = true, demoMode = false, fullMode = false, setDetection = true;
			
			// Field 4 is the only way to suppress the dialog; any other value shows it.
			if(data[4].equals("Dont_Disp_AlertBox")){
				showAlert = false;
			}
			// Field 5 picks the license type; Demo_Version, Full_Version, Device_List and Validity
			// are the values handled, so at most one of demoMode and fullMode becomes true.
			if(data[5].equals("Demo_Version")){
				demoMode = true;
				setLicenseMode(LicenseMode.DEMO_MODE);
				setDeviceVerified(true);
			}
			
			if(setDetection){
				// Validity sets fullMode but changes neither the license mode nor the verified
				// flag.
				if ((data[5].equals("Full_Version"))||(data[5].equals("Device_List"))||(data[5].equals("Validity"))){
					fullMode = true;
					
					if (data[5].equals("Full_Version")){
						setLicenseMode(LicenseMode.FULL_VERSION);
						setDeviceVerified(true);
					}else if (data[5].equals("Device_List")){
						setLicenseMode(LicenseMode.DEVICE_LIST);
						// A device-list license needs verifyDevice to find the serial among the
						// license lines before the device counts as verified.
						setDeviceVerified(false);
						pendingText += "\nLicensed to connect with below devices\n\n";
						
						// Lines from index 11 onward are the licensed serial numbers; for example,
						// a 13-line license lists data[11] and data[12].
						for (int i=11; i < data.length; i++){
							pendingText += data[i].trim()+"\n";
						}
					}
				}
			}
			
			// Field 6 picks the model type; an unknown value leaves it as it was, which is INVALID
			// on first activation.
			if (data[6].equals("PRD_GEN")){
				if (help) Log.d(logTag, "PRD_GEN Activation");
				setModelType(ModelType.PRIDE_GEN);
			}else if (data[6].equals("PRD_ESC")){
				if (help) Log.d(logTag, "PRD_ESC Activation");
				setModelType(ModelType.PRIDE_ESC);
			}else if (data[6].equals("LEG_GEN")){
				if (help) Log.d(logTag, "LEG_GEN Activation");
				setModelType(ModelType.LEGEND_GEN);
			}else if (data[6].equals("LEG_ESC")){
				if (help) Log.d(logTag, "LEG_ESC Activation");
				setModelType(ModelType.LEGEND_ESC);
			}else if (data[6].equals("BOTH_GEN_ESC")){
				if (help) Log.d(logTag, "BOTH_GEN_ESC Activation");
				setModelType(ModelType.BOTH_GEN_ESC);
			}
			
			String mssg = "";
			if (showAlert){
				String cName = data[1];
				String cCity = data[3];
								
				if (help) {
					Log.d(logTag, "Setup Show Aleart Box");
					Log.d(logTag, "Setup Name: "+cName);
					Log.d(logTag, "Setup City: "+cCity);
				}
				
				mssg += "Sample Corp. \n";	
				
				// When the license is neither demo nor full, the heading is replaced by the
				// illegal-version text.
				if (!demoMode && !fullMode){
					mssg = illegalVersionMessage;	
				}

				if (help){
					Log.d(logTag, ">>>>>>>>>>>>>>> Msg Preparation ????");
				}
				if (fullMode){
					if (help) Log.d(logTag, ">>>>>>>>>>>>>>> In Full mode");
					

					if (data[5].equals("Device_List")){
						setLicenseMode(LicenseMode.DEVICE_LIST);
						
						if (help) Log.d(logTag, ">>>>>>>>>>>>>>> Type Device_List ");
						
						String deviceListText = "\nLicensed to connect with below devices\n\n";

						for (int i=11; i < data.length; i++){
							deviceListText += data[i].trim()+"\n";
						}
					}
				}
				
				// Both branches show the same info dialog, with the product title and version as
				// the message and mssg as the second line; only the second branch also logs mssg.
				if(getLicenseMode() == LicenseMode.DEVICE_LIST)
					showInfoDialog(context, "Prowess Pride SDK " + versionString, mssg);
				else
				{
					showInfoDialog(context, "Prowess Pride SDK " + versionString, mssg);
					Log.i(logTag, mssg);
				}								
			}
			
			// Activation succeeds only in the demo and full outcomes; a license type that sets
			// neither returns false and stays inactive, though the flags are set for demo use.
			if(demoMode && !fullMode)
			{
				if (help) Log.d(logTag, "Setup Running in Demo Mode "+mssg);
				setLicenseMode(LicenseMode.DEMO_MODE);
				setDeviceVerified(true);
				setDialogShown(true);
				setFullMode(false);
				if(help) Log.d(logTag, "Setup Hi.demo......... "+isDialogShown());
			}
			else if(!fullMode)
			{
				setDialogShown(true);
				setLicenseMode(LicenseMode.DEMO_MODE);
				setDeviceVerified(true);
				setFullMode(false);
				if (help) Log.d(logTag, "Setup Improper Library1");
				return false;
			}
			else if(fullMode)
			{
				if (help) Log.d(logTag, "Setup Running in Full Mode "+mssg);
				setFullMode(true);
				setDialogShown(true);
				if(help) Log.d(logTag, "Setup Hi.full......... "+isFullMode());
			}
			// Reached only for demo or full licenses; activated is set last, so a failure anywhere
			// above leaves the library inactive.
			printerMode = PrinterMode.PRINTER_MAG_MODE;
			activated = true;	
			
			return true;
		}
		catch(Exception e)
		{
			// The fallback matches the improper-license path: demo mode, dialog shown, device
			// verified and the alert shown, and the method then returns false below.
			setDialogShown(true);
			setFullMode(false);
			setLicenseMode(LicenseMode.DEMO_MODE);
			setModelType(ModelType.BOTH_GEN_ESC);
			setDeviceVerified(true);
			showAlert(context, "Prowess Pride SDK", "The Library being used by this Application is a demo version only."+"\n"+"Rights reserved by Sample Corp.");
			if(help)
			{
				Log.d(logTag, "Setup Activation Exception");
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	void setDeviceReset(boolean deviceReset)
	{
		this.deviceReset = deviceReset;
	}
	
	boolean isDeviceReset()
	{
		return deviceReset;
	}
	
	void setDeviceVerified(boolean deviceVerified)
	{
		this.deviceVerified = deviceVerified;
	}
	
	boolean isDeviceVerified()
	{
		return deviceVerified;
	}

	LicenseMode getLicenseMode()
	{
		return licenseMode;
	}

	/**
	 * Turning full on also turns extended on; turning it off leaves extended as it was.
	 */
	void setFullLicense(boolean fullLicense)
	{
		this.fullLicense = fullLicense;
		if (fullLicense){
			extendedLicense = true;
		}
	}
	
	ModelType getModelType() {
		return modelType;
	}

	void setExtendedLicense(boolean extendedLicense) {
		this.extendedLicense = extendedLicense;
	}

	InputStream getInputStream()
	{
		return inputStream;
	}
	
	OutputStream getOutputStream()
	{
		return outputStream;
	}
	
	boolean isFullLicense()
	{
		return fullLicense;
	}
	
	boolean isExtendedLicense()
	{
		return extendedLicense;
	}
	
	/**
	 * Tries the first serial command and, when it gets no reply, the second; returns the text of
	 * the reply, or null when neither answers.
	 */
	public String sGetDevSerNo(OutputStream Out, InputStream In)
	{
		if(help)
			Log.d(logTag, 
					"sGetDevSerNo");	

			String sSerialNO = null;
			
			byte[] Cmd_Get_8a_Id_SerNo  = {(byte) 0x1D, 0x49, (byte) 0x01};
			byte[] Cmd_Get_8aDev_SerNo  = {(byte) 0x8A, (byte) 0xCD, (byte) 0x99, (byte) 0x04};
				
			// sendCommand returns null on timeout or error, and that null is what switches to the
			// second command.
			byte[] data = sendCommand(Cmd_Get_8a_Id_SerNo, Out, In, true);
			
			if(data == null)
			{
				data = sendCommand(Cmd_Get_8aDev_SerNo, Out, In, true);
				if(data != null && help)
					Log.d(logTag,
						"Cmd_Get_8aDev_SerNo : " +
							HexString.bufferToHex(data));
				
				try
				{
					// The first three reply bytes are dropped, so a 10-byte reply yields a 7-byte
					// string, trimmed. If this command also got no reply, data is null, the
					// exception is swallowed and null is returned.
					byte [] Cmd_snDataOut = new byte [data.length - 3 ];
					System.arraycopy(data, 3, Cmd_snDataOut, 0, data.length - 3);
					sSerialNO = new String(Cmd_snDataOut);
					sSerialNO = sSerialNO.trim();
	
					if (help)
						Log.d(logTag,
								"Cmd_Send_Printer_Id : " + sSerialNO);				
				}
				catch(Exception e)
				{}
				
				return sSerialNO;
			}
			else
			{
				if(help)
					Log.d(logTag,
						"Cmd_Send_Printer_Id : " +
							HexString.bufferToHex(data));
				
				try
				{
					// The first command's reply is used whole and untrimmed, decoded with the
					// platform default charset.
					sSerialNO = new String(data);

					if (help)
						Log.d(logTag,
								"Cmd_Send_Printer_Id : " + sSerialNO);				
				}
				catch(Exception e)
				{				
				}				
				return sSerialNO;
			}
		}
}
