/*
 * Runs a Bluetooth receipt-printing screen. The scan button starts StartBluetoothDeviceTask, which
 * switches the radio on and then opens BTDiscovery; onActivityResult stores the chosen device's
 * details in the static mhtDeviceInfo table and offers either a pair or a connect button. PairTask
 * bonds the device and ConnSocketTask opens the link through GlobalPool. On success the device
 * serial prefix is read, printAction wraps the shared BluetoothComm streams in a Printer_GEN, and
 * EnterTextAsyc prints each line of a saved JSON receipt format. The device table and mBDevice are
 * static, so a recreated screen restores its pair or connect state, and a failed connection
 * relaunches this activity with the same isAdvance or isDaily extra.
 */
package com.renratra.pride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renratra.bluetooth.BluetoothComm;
import com.renratra.bluetooth.BluetoothPair;
import com.valleria.api.Printer_GEN;
import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.models.PrintList;
import com.mibetec.collectionagent.models.Utilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintActivity extends Activity{

	//当前应用所定义请求码(Request code)和定义号属性(Extra key)(注意，定义的号码不应与别人定义的冲突)
	public static final byte REQUEST_DISCOVERY = 1;
	public static final byte REQUEST_ABOUT = 5;
	/**
	 * Request code for which onActivityResult finishes the activity whatever the result code is.
	 */
	public static final int  EXIT_ON_RETURN = 21;
	/**
	 * Returned by EnterTextAsyc when printing raises NullPointerException, for example when Ptr
	 * was never built; -100 differs from every printer status that onPostExecute handles.
	 */
	public static final int  DEVICE_NOTCONNECTED = -100;
	public static final String EXTRA_DEVICE_TYPE="android.bluetooth.device.extra.DEVICE_TYPE";//定义号属性

	//请求Android BT OS ID
	public static  BluetoothAdapter  mBT = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Static so it survives the relaunch done by clearDeviceInfo and the restore in onCreate; set
	 * once a bond is known, by PairTask or by re-resolving the stored MAC.
	 */
	public static  BluetoothDevice   mBDevice = null;

	/**
	 * Holds NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND from the last discovery result; the BOND
	 * value decides whether Pair or Connect is offered.
	 */
	private static final Hashtable<String,String> mhtDeviceInfo = new Hashtable<String,String>();
	private GlobalPool mGP = null;
	private  TextView     mtvDeviceInfo   = null;
	private  TextView     mtvServiceUUID   = null;
	private  LinearLayout mllDeviceCtrl   = null;
	private  Button       btnPair         = null;
	private  Button       btnComm         = null;

	//记录配对关系改变
	private volatile boolean mblBonded = false;
	//记录原始蓝牙状态
	private boolean blBleStatusBefore = false;
	ScaleAnimation scale;
	public static  boolean blResetBtnEnable = false;
	final Context  context = this;
	/**
	 * Shared by every instance; progressDialog replaces it and EnterTextAsyc.onPostExecute
	 * dismisses it, so only the most recent dialog can be closed.
	 */
	public  static ProgressDialog prgDialog;
	private Button btnScanbt;
	private TextView tvScanbt;
	private ScrollView svScroll,svRadio;
	private String sMessage;
	private String sSubject;
	private String sTo;
	private boolean isAdvance,isDaily;
	private EditText edtTo;
	private EditText edtSubject;
	private EditText edtMessage;
	private Printer_GEN Ptr;
	/**
	 * First two characters of the serial number read after connecting; addListenerOnButton uses it
	 * to choose a protocol radio button.
	 */
	private String sDevicetype;
	public  Dialog dlgRadioBtn,dlgSupport;
	private RadioButton            rbtnProtocol;
	private RadioGroup             rgProtocol;
	private Button                 btnContinue;
	Dialog  helpdialog;

	@Override
	protected void  onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		svScroll = (ScrollView)findViewById(R.id.scroll);
		svRadio  = (ScrollView)findViewById(R.id.redioscroll);

		//Get back to Previous request.
		if(getIntent().getExtras() != null)
		{
			// The isAdvance and isDaily flags are kept so clearDeviceInfo can pass the same extra
			// to the relaunched screen.
			if(getIntent().getExtras().getBoolean("isAdvance")) {
				isAdvance = true;
			}
		}

		//Get daily request
		if(getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().getBoolean("isDaily")) {
				isDaily = true;
			}
		}

		//Bluetooth module found
		if(null == mBT)
		{
			// finish() does not return from onCreate, so the rest of the setup below still runs
			// before the activity closes.
			Toast.makeText(this, "Bluetooth module not found", Toast.LENGTH_LONG).show(); //	Toast.LENGTH_LONG(3.5sec), Toast.LENGTH_SHORT(2sec) 显示时间长度
			//Finalize all activity.
			finish();
		}


		// Create a controls
		mtvDeviceInfo = (TextView)findViewById(R.id.actMain_tv_device_info);
		mllDeviceCtrl = (LinearLayout)findViewById(R.id.actMain_ll_device_ctrl);
		btnPair 	  = (Button)findViewById(R.id.actMain_btn_pair);
		btnComm 	  = (Button)findViewById(R.id.actMain_btn_conn);
		btnScanbt 	  = (Button)findViewById(R.id.btnScanbt);


		Animation pushAnim=AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		btnScanbt.startAnimation(pushAnim);


		// The application object doubles as the connection holder; createConn and closeConn are
		// both reached through it.
		mGP = (GlobalPool)getApplicationContext();

		/** Looping search device */
		btnScanbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				svScroll.setVisibility(View.GONE);
				svRadio.setVisibility(View.GONE);
				// Hiding both panels clears the earlier device view until a new discovery result
				// makes them visible again.
				new StartBluetoothDeviceTask().execute("");
			}
		});
		tvScanbt = (TextView) findViewById(R.id.tvScanbt);
		tvScanbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				svScroll.setVisibility(View.GONE);
				svRadio.setVisibility(View.GONE);
				new StartBluetoothDeviceTask().execute("");
			}
		});
		// Bond information restore APP Bond info
		if(mhtDeviceInfo.containsKey("BOND") && null!=mBDevice )
		{
			// Reached only when an earlier instance stored a discovery result and a device is
			// still set, so the screen reopens on the device panel instead of the scan prompt.
			mllDeviceCtrl.setVisibility(View.VISIBLE);
			svScroll.setVisibility(View.VISIBLE);
			dlgShowDeviceInfo();
			// A BOND value equal to the "nothing" string means unpaired and offers only Pair; any
			// other value re-resolves the device from the stored MAC and offers only Connect.
			if( mhtDeviceInfo.get("BOND").equals( getString(R.string.actDiscovery_bond_nothing)))
			{
				//UnBond distinct
				btnPair.setVisibility(View.VISIBLE);
				btnComm.setVisibility(View.GONE);
			}
			else
			{
				//Bond distinct
				mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
				btnPair.setVisibility(View.GONE);
				btnComm.setVisibility(View.VISIBLE);
			}
		}

	}

	private void dlgShowDeviceInfo()
	{
		// Passes six values from mhtDeviceInfo in the order the actMain_device_info format
		// expects: name, MAC, class of device, RSSI, type, bond state.
		mtvDeviceInfo.setText
				(
						String.format
								(
										getString(R.string.actMain_device_info),
										mhtDeviceInfo.get("NAME"),
										mhtDeviceInfo.get("MAC"),
										mhtDeviceInfo.get("COD"),
										mhtDeviceInfo.get("RSSI"),
										mhtDeviceInfo.get("DEVICE_TYPE"),
										mhtDeviceInfo.get("BOND")
								)
				);
	}
	/**
	 * Writes a message only on API levels below ICE_CREAM_SANDWICH_MR1; on later levels the method
	 * has no effect.
	 */
	private void showServiceUUIDs()
	{
		final byte iSDK_API_VER_4_0_AND_LATER = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
			/** Service UUIDs are not available before API 15 */
		if( Build.VERSION.SDK_INT < iSDK_API_VER_4_0_AND_LATER)
		{
			mtvServiceUUID.setText(getString(R.string.actMain_msg_does_not_support_uuid_service));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		// The scroll panel is shown for every result, including a cancel that is about to finish
		// the activity.
		svScroll.setVisibility(View.VISIBLE);
		switch (requestCode)
		{
			case REQUEST_DISCOVERY:
			{
				if(RESULT_OK == resultCode)
				{
					mllDeviceCtrl.setVisibility(View.VISIBLE);

					// Each extra overwrites the previous device's entry, so the table always
					// describes the last device chosen.
					mhtDeviceInfo.put("NAME",data.getStringExtra("NAME"));
					mhtDeviceInfo.put("MAC", data.getStringExtra("MAC"));
					mhtDeviceInfo.put("COD", data.getStringExtra("COD"));
					mhtDeviceInfo.put("RSSI",data.getStringExtra("RSSI"));
					mhtDeviceInfo.put("DEVICE_TYPE",data.getStringExtra("DEVICE_TYPE"));
					mhtDeviceInfo.put("BOND",data.getStringExtra("BOND"));
					dlgShowDeviceInfo();
					if( mhtDeviceInfo.get("BOND").equals( getString(R.string.actDiscovery_bond_nothing)))
					{
						//UnBond distinct
						btnPair.setVisibility(View.VISIBLE);
						btnComm.setVisibility(View.GONE);
					}
					else
					{
						//Bond distinct
						mBDevice = mBT.getRemoteDevice(mhtDeviceInfo.get("MAC"));
						btnPair.setVisibility(View.GONE);
						btnComm.setVisibility(View.VISIBLE);
					}
				}
				else if(RESULT_CANCELED == resultCode )
				{
					// Backing out of discovery closes this screen as well.
					finish();
				}
				break;
			}

			case EXIT_ON_RETURN:
			{
				finish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The button stays disabled while PairTask runs; PairTask re-enables it only on failure and
	 * hides it on success.
	 */
	public void onClickBtnPair(View view)
	{
		new PairTask().execute(mhtDeviceInfo.get("MAC"));
		btnPair.setEnabled(false);
	}

	public void onClickBtnConn(View view)
	{
		// Relies on mBDevice already being set by PairTask, by a bonded discovery result or by the
		// restore in onCreate.
		new ConnSocketTask().execute(mBDevice.getAddress());
	}

	/**
	 * Drops the shared streams and device, closes the connection, turns Bluetooth off and
	 * relaunches this activity, passing isAdvance if set, else isDaily. Any exception is caught
	 * silently, leaving the current screen in place.
	 */
	private void clearDeviceInfo()
	{
		try
		{
			BluetoothComm.mosOut=null;
			BluetoothComm.misIn =null;
			mBDevice 			=null;

			((GlobalPool) getApplication()).closeConn();
			if (mBT != null) {
				mBT.disable();
			}
			Intent i = new Intent(this,PrintActivity.class);
			if(isAdvance)
				i.putExtra("isAdvance",true);
			else if(isDaily)
				i.putExtra("isDaily",true);
			startActivity(i);
			finish();
		}
		catch(Exception e)
		{

		}
		System.gc();
	}
	/**
	 * Registered by PairTask for both pairing and bond-state broadcasts but reacts only to
	 * BOND_STATE_CHANGED, setting mblBonded to whether the device in the broadcast is now bonded;
	 * PairTask polls that volatile flag from its background thread.
	 */
	private BroadcastReceiver _mPairingRequest = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String wcAction  = intent.getAction();

			if (wcAction.equals("android.bluetooth.device.action.BOND_STATE_CHANGED"))
			{
				BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (btDev.getBondState() == BluetoothDevice.BOND_BONDED)
				{
					mblBonded = true;
				}
				else
				{
					mblBonded = false;
				}
			}
		}
	};

	/*******************************************************************
	 *	Descrip:(*1)Activity BT 物件初始化
	 *******************************************************************/
	private class StartBluetoothDeviceTask extends AsyncTask<String, String, Integer> {
		private final static int  miSLEEP_TIME = 150;
		/**
		 * Together with miSLEEP_TIME this allows 15000 ms in 150 ms steps, so at most 100 polls.
		 */
		private final static int  miWATI_TIME = 15;//15s wait Bluetooth working ready,

		private final static int RET_BULETOOTH_IS_START = 1;
		private final static int RET_BLUETOOTH_START_FAIL = 4;

		private ProgressDialog mpd;

		/**
		 * The dialog cannot be cancelled, so the user waits for the adapter check to finish; the
		 * adapter's state before the task is recorded first.
		 */
		public void onPreExecute()
		{
			mpd = new ProgressDialog(PrintActivity.this);
			mpd.setMessage(getString(R.string.actDiscovery_msg_starting_device));
			mpd.setCancelable(false);
			mpd.setCanceledOnTouchOutside(false);
			mpd.show();

			//Record original Bluetooth status
			blBleStatusBefore = mBT.isEnabled();
		}

		/**
		 * If the adapter is already on, the result is immediate; otherwise enable is requested and
		 * isEnabled is polled until it turns true or the time runs out.
		 */
		protected Integer doInBackground(String... strParam)
		{
			//启动蓝牙Bluetooth
			if( false == mBT.isEnabled() )
			{
				mBT.enable();

				int iWait = miWATI_TIME * 1000;
				do
				{
					if( true == mBT.isEnabled() )
					{
						break;
					}
					SystemClock.sleep(miSLEEP_TIME);
					iWait-=miSLEEP_TIME;
				}while(iWait>0);

				// isEnabled is checked again after the loop, so an adapter that comes up during
				// the last sleep still counts as started.
				if(iWait<=0 && !mBT.isEnabled())//启动超过最大忍受时间
				{
					return RET_BLUETOOTH_START_FAIL;
				}
			}

			return RET_BULETOOTH_IS_START;
		}

		public void onPostExecute(Integer result)
		{
			if(mpd.isShowing())
			{
				mpd.dismiss();
			}

			// On failure the OK button turns Bluetooth off and finishes the activity; on success
			// discovery is opened and its result returns under REQUEST_DISCOVERY.
			if(RET_BLUETOOTH_START_FAIL == result.intValue())
			{
				//System Error
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrintActivity.this);
				alertDialog.setTitle(getString(R.string.dialog_title_sys_err));
				alertDialog.setMessage(getString(R.string.actDiscovery_msg_start_bluetooth_fail));
				alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mBT.disable();
						finish();
					}
				});
				alertDialog.create().show();
			}
			else if (RET_BULETOOTH_IS_START == result.intValue())
			{

				//Start Bluetooth Devie running
				Intent serverIntent = new Intent(PrintActivity.this, BTDiscovery.class);
				startActivityForResult(serverIntent, REQUEST_DISCOVERY);
			}
		}
	}

	/*******************************************************************
	 *	Descrip:(*1)创建一个匹配请求
	 *******************************************************************/
	private class PairTask extends AsyncTask<String, String, Integer>
	{
		/**
		 * Bond wait of 15000 ms, polled every 150 ms.
		 */
		private final static int  iTIMEOUT   = 15000 ;
		private final static int RET_BOND_OK    = 0;
		private final static int RET_BOND_FAIL  = 1;
		public void onPreExecute()
		{
			Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_bluetooth_Bonding), Toast.LENGTH_SHORT).show();
			// The same receiver is registered under two filters; the single unregisterReceiver
			// call in onPostExecute removes both.
			registerReceiver(_mPairingRequest,new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST"));
			registerReceiver(_mPairingRequest,new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
		}

		/**
		 * Resolves the device from the MAC, starts bonding, then polls mblBonded; an exception
		 * while starting the bond fails the task at once without waiting.
		 */
		protected Integer doInBackground(String... strParam)
		{
			int iWait = iTIMEOUT;

			try
			{
				mBDevice = mBT.getRemoteDevice(strParam[0]);
				// Reset before createBond so that a bond state broadcast that arrives at once still
				// ends the wait.
				mblBonded = false;
				//Request bonding with the device
				BluetoothPair.createBond(mBDevice);
			}
			catch(Exception e)
			{
				Log.d(getString(com.example.admin.printtst.R.string.app_name),"create Bond failed!");
				e.printStackTrace();
				return RET_BOND_FAIL;
			}

			do
			{
				// The flag is read before each sleep, so a bond that arrives quickly ends the wait
				// without sleeping.
				if( true == mblBonded )
				{
					break;
				}
				else
				{
					SystemClock.sleep(150);
					iWait-=150;
				}
			} while( iWait > 0 );

			// iWait is still positive only when the loop left through break; e.g. bonded after
			// three sleeps leaves 15000 - 450 = 14550, which counts as success.
			if( iWait > 0 )
			{
				 Log.e("Application","create Bond failed! RET_BOND_OK ");
				return RET_BOND_OK;
			}
			else
			{
				Log.e("Application","create Bond failed! RET_BOND_FAIL ");
				return RET_BOND_FAIL;
			}
		}



		public void onPostExecute(Integer result)
		{
			// Unregistered before either branch so later bond broadcasts no longer change
			// mblBonded.
			unregisterReceiver(_mPairingRequest);
			if( RET_BOND_OK == result.intValue() )
			{

				Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_bluetooth_Bond_Success), Toast.LENGTH_SHORT).show();
				btnPair.setVisibility(View.GONE);
				btnComm.setVisibility(View.VISIBLE);
				//Update Bond information, while back to Pair menu still retain Bonded state
				mhtDeviceInfo.put("BOND",getString(R.string.actDiscovery_bond_bonded));
				dlgShowDeviceInfo();
				showServiceUUIDs();
			}
			else
			{
				// On failure any partial bond is removed, then a connection is attempted anyway.
				Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_bluetooth_Bond_fail), Toast.LENGTH_LONG).show();
				//Bond 失败，取消Bond的信息
				try
				{
					BluetoothPair.removeBond(mBDevice);
				}catch(Exception e)
				{
					Log.d(getString(com.example.admin.printtst.R.string.app_name),"removeBond failed!");
					e.printStackTrace();
				}

				//Re-enable the pair button even if the Bond failed.
				btnPair.setEnabled(true);
				//Devices which do not support BOND are treated as if already bonded so that the connection can be established
				new ConnSocketTask().execute(mBDevice.getAddress());
			}
		}
	}

	/*******************************************************************
	 *	Descrip:(*1)Conn to BT device
	 *******************************************************************/
	private class ConnSocketTask extends AsyncTask<String, String, Integer>
	{
		private static final int CONN_SUCCESS = 2;
		private static final int CONN_FAIL    = 1;

		private ProgressDialog mpd = null;

		public void onPreExecute()
		{
			mpd = new ProgressDialog(PrintActivity.this);
			mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
			mpd.setCancelable(false);
			mpd.setCanceledOnTouchOutside(false);
			mpd.show();
		}

		/**
		 * The connection is made off the UI thread; only a boolean comes back, and the streams are
		 * read later from BluetoothComm.
		 */
		protected Integer doInBackground(String... strParam)
		{
			if(true == mGP.createConn(strParam[0]))
			{
				//连接成功
				return CONN_SUCCESS;
			}
			else
			{
				return CONN_FAIL;
			}
		}

		public void onPostExecute(Integer result)
		{
			mpd.dismiss();
			if( CONN_SUCCESS == result.intValue() )
			{
				btnComm.setVisibility(View.GONE);
				// dlgShow's OK button finishes the activity, so closing this message ends the
				// screen while printing goes on in the background.
				dlgShow("BT Connection Established Successfully");

				try{
					// The serial is read over the shared streams and cut to two characters, e.g.
					// "PG1234" becomes "PG"; a null serial or one shorter than two characters is
					// treated like a failed connection.
					sDevicetype = BTDiscovery.impressSetUp.sGetDevSerNo(BluetoothComm.mosOut, BluetoothComm.misIn);//赋值
					Log.e("Setup ", "DEVICE TYPE.........>" + sDevicetype);
					sDevicetype = sDevicetype.substring(0, 2);
					Log.e("Setup ", "DEVICE TYPE.........>" + sDevicetype);
					printAction();
				}
				catch(NullPointerException e)
				{
					Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_device_connect_fail), Toast.LENGTH_SHORT).show();
					clearDeviceInfo();
				}
				catch(IndexOutOfBoundsException e1)
				{
					Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_device_connect_fail), Toast.LENGTH_SHORT).show();
					clearDeviceInfo();
				}
			}
			else
			{
				Toast.makeText(PrintActivity.this,getString(R.string.actMain_msg_device_connect_fail), Toast.LENGTH_SHORT).show();
				clearDeviceInfo();
			}
		}
	}

	public void dlgExit()
	{
		// The dialog cannot be dismissed without a choice; Yes drops the shared streams and
		// finishes, No only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(" Application");
		builder.setMessage("Do you want to exit application");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try
						{
							BluetoothComm.mosOut=null;
							BluetoothComm.misIn =null;
						}
						catch(NullPointerException e)
						{

						}
						System.gc();
						finish();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Action for 'NO' Button
						dialog.cancel();

					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	public void printAction()
	{
		try{
			OutputStream mosOut = BluetoothComm.mosOut;
			InputStream misIn = BluetoothComm.misIn;
			// If construction throws, Ptr keeps its previous value; when that is null, the first
			// printed line raises NullPointerException, reported as DEVICE_NOTCONNECTED.
			Ptr  = new Printer_GEN(BTDiscovery.impressSetUp, mosOut, misIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new EnterTextAsyc().execute(0);
	}

	public class EnterTextAsyc extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Read by onPostExecute instead of the result parameter; both hold the same value.
		 */
		private int printResult;

		@Override
		protected void onPreExecute() {
			// Uses the static prgDialog, which onPostExecute dismisses.
			PrintActivity.progressDialog(PrintActivity.this.context, "Please Wait...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Reads the receipt format saved under "Print"; its ReceiptPrintFormatNewResult
				// string is a JSON array whose elements each give one line in Checksumvalue.
				JSONObject printFormat = new JSONObject(Utilities.loadPref(PrintActivity.this,"Print",""));
				JSONArray array = new JSONArray(printFormat.optString("ReceiptPrintFormatNewResult"));
				List<PrintList> printLists = new ArrayList<PrintList>();

				for (int i = 0; i < array.length(); i++) {

					// The first element is the header: up to 24 characters it is centred and sent
					// with code 2, e.g. "RECEIPT" (7) gets 8 spaces each side, giving 23
					// characters.
					if (i == 0) {
						JSONObject lineObject = array.getJSONObject(i);

						PrintList list = new PrintList();

						list.setChecksumvalue(lineObject.getString("Checksumvalue"));

						printLists.add(list);

						// Each line clears the buffer, adds one line and prints it, so every
						// element is a separate print job.
						Ptr.iFlushBuf();

						String line = printLists.get(i).getChecksumvalue();
						if (line.length() > 24) {
							line = fixedStr(line);
						} else {
							line = fixedCenterStr(line, 24);
						}

						Ptr.iAddData((byte) 2, line);

						printResult = Ptr.iStartPrinting(1);

					} else {
						JSONObject lineObject = array.getJSONObject(i);

						PrintList list = new PrintList();

						list.setChecksumvalue(lineObject.getString("Checksumvalue"));

						printLists.add(list);

						Ptr.iFlushBuf();

						// Body lines are right-padded to the next 24-character step, e.g. 30
						// characters become 48, and sent with code 1.
						String line = fixedStr(printLists.get(i).getChecksumvalue());

						Ptr.iAddData((byte) 1, line);
						printResult = Ptr.iStartPrinting(1);

					}

				}
			} catch (NullPointerException e) {

				// Returns at once; lines after the failing one are not printed.
				printResult= DEVICE_NOTCONNECTED;
				return printResult;

			} catch (Exception e) {
				printResult = -1;
			}
			// printResult holds the status of the last element printed only, because each element
			// overwrites it. An empty array returns 0, which onPostExecute reports as success; a
			// JSON or printing error returns -1, "Printer failed".
			return printResult;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Codes that match none of the branches below dismiss the dialog without showing any
			// message.
			prgDialog.dismiss();

			if (printResult==DEVICE_NOTCONNECTED){
				Toast.makeText(PrintActivity.this, "Device not connected", Toast.LENGTH_LONG).show();
			}else if (printResult == 0) {
				Toast.makeText(PrintActivity.this, "Print Success", Toast.LENGTH_LONG).show();

			} else if (printResult == -3) {
				Toast.makeText(PrintActivity.this, "Printer platen is open", Toast.LENGTH_LONG).show();
			} else if (printResult == -2) {
				Toast.makeText(PrintActivity.this, "Printer paper is out", Toast.LENGTH_LONG).show();
			} else if (printResult == -7) {
				Toast.makeText(PrintActivity.this, "Printer improper voltage", Toast.LENGTH_LONG).show();
			} else if (printResult == -1) {
				Toast.makeText(PrintActivity.this, "Printer failed", Toast.LENGTH_LONG).show();
			} else if (printResult == -10) {
				Toast.makeText(PrintActivity.this, "Printer param error", Toast.LENGTH_LONG).show();
			} else if (printResult == -11) {
				Toast.makeText(PrintActivity.this, "No response from impress device", Toast.LENGTH_LONG).show();
			} else if (printResult == -51) {
				Toast.makeText(PrintActivity.this, "Library is in demo version", Toast.LENGTH_LONG).show();
			} else if (printResult == -53) {
				Toast.makeText(PrintActivity.this, "Connected  device is not license authenticated.", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces the shared dialog with an indeterminate one that cannot be cancelled; it must run
	 * before onPostExecute dismisses prgDialog.
	 */
	public static void progressDialog(Context context, String message) {
		prgDialog = new ProgressDialog(context);
		prgDialog.setMessage(message);
		prgDialog.setIndeterminate(true);
		prgDialog.setCancelable(false);
		prgDialog.show();
	}

	/**
	 * Pads to the next multiple of 24 strictly above the length, up to 96: 10 becomes 24, 24
	 * becomes 48, 70 becomes 72; 96 or more is returned unchanged.
	 */
	public String fixedStr(String s) {
		if (s.length() < 24) {
			return fixedStr(s, 24);
		} else if (s.length() < 48) {
			return fixedStr(s, 48);
		} else if (s.length() < 72) {
			return fixedStr(s, 72);
		} else if (s.length() < 96) {
			return fixedStr(s, 96);
		}

		return s;
	}

	/**
	 * Appends spaces up to length; a string already longer leaves rest negative, so it is returned
	 * unchanged.
	 */
	public String fixedStr(String str, int length) {
		int sLength = str.length();

		int rest = length - sLength;
		String s = str;
		for (int i = 0; i < rest; i++) {
			s = s + " ";
		}
		return s;
	}

	/**
	 * Adds rest / 2 spaces on each side, so an odd remainder ends one character short: 7
	 * characters in 24 give 23.
	 */
	public String fixedCenterStr(String str, int length)
	{

		int sLength = str.length();
		int rest = length - sLength;
		String s = str;
		for (int i = 0; i < rest / 2; i++)
		{
			s = " " + s + " ";
		}
		return s;
	}

	/**
	 * Prepends spaces so the text ends paperMargin characters before the width, e.g. "12.50" with
	 * width 24 and margin 2 gets 17 spaces, totalling 22.
	 */
	public String fixedStrRightAligned(String str, int length, int paperMargin)
	{

		int sLength = str.length();
		int rest = length - sLength - paperMargin;
		String s = str;
		for (int i = 0; i < rest; i++)
		{
			s = " " + s;
		}
		return s;
	}
	public void addListenerOnButton()
	{
		try{
			rgProtocol = (RadioGroup)findViewById(R.id.radiogrp);
			btnContinue =(Button)findViewById(R.id.btnDisplay);

			RadioButton eSCbutton = (RadioButton) findViewById(R.id.radioesc);
			RadioButton protocol = (RadioButton) findViewById(R.id.radioprotocol);
			// "PRDE" or "PE" selects only the ESC button, "PRDG" or "PG" only the protocol button;
			// any other value leaves both as laid out.
			if(sDevicetype.equals("PRDE") || sDevicetype.equals("PE")) {
				eSCbutton.setClickable(true);
				eSCbutton.setFocusable(true);
				eSCbutton.setEnabled(true);
				eSCbutton.setChecked(true);
				protocol.setClickable(false);
				protocol.setFocusable(false);
				protocol.setEnabled(false);
				protocol.setChecked(false);
			}else if(sDevicetype.equals("PRDG") || sDevicetype.equals("PG")){
				protocol.setClickable(true);
				protocol.setFocusable(true);
				protocol.setEnabled(true);
				protocol.setChecked(true);
				eSCbutton.setClickable(false);
				eSCbutton.setFocusable(false);
				eSCbutton.setEnabled(false);
				eSCbutton.setChecked(false);
			}
		}catch(Exception e)
		{
			// Reached for example when sDevicetype is null; the message's OK button finishes the
			// activity.
			dlgShow("Serial Number not loaded into Pride device. Please select the Protocol Manually");
		}



		rgProtocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The message cannot be dismissed by back or outside touches; its only button finishes the
	 * activity, so every message shown here ends the screen once acknowledged.
	 */
	public void dlgShow(String msg)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

		builder1.setMessage(msg).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}
		);
		AlertDialog alertDialog1 = builder1.create();
		alertDialog1.show();
	}




}
