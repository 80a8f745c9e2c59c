/*
 * Prints one job on a Bluetooth printer and then closes. onCreate turns Bluetooth on and opens
 * BTDiscovery, and onActivityResult passes the picked MAC to print. print connects through
 * GlobalPool on a worker thread and writes getPrintData's bytes to BluetoothComm.mosOut. Back on
 * the main thread it closes the connection, shows the result and finishes. Subclasses change only
 * getPrintData.
 */
package com.example.admin.printtst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.models.Utilities;
import com.renratra.bluetooth.BluetoothComm;
import com.renratra.pride.BTDiscovery;
import com.renratra.pride.GlobalPool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The IPrint Marvel screen: the user picks the printer, it connects, sends the receipt and tells
 * the result. The Amigos and Epson screens take the same steps with the receipt's lines.
 */
public class BluetoothChat extends Activity
{
	public static final int REQUEST_DISCOVERY = 1;

	/**
	 * Made with the activity on the main thread, so the worker's posted result runs where the
	 * dialog and toast may be touched.
	 */
	private final Handler handler = new Handler();
	private ProgressDialog mpd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
		if(null == mBT)
		{
			Toast.makeText(this, "Bluetooth module not found", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if(!mBT.isEnabled())
			mBT.enable();
		// The picker opens only on first creation; a recreated screen still gets the picker's
		// reply through onActivityResult.
		if(savedInstanceState == null)
			startActivityForResult(new Intent(this, BTDiscovery.class), REQUEST_DISCOVERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Back in the picker closes this screen, so it never stays open without a printer.
		if(requestCode == REQUEST_DISCOVERY && resultCode == RESULT_OK)
			print(data.getStringExtra("MAC"));
		else
			finish();
	}

	private void print(final String sMac)
	{
		mpd = new ProgressDialog(this);
		mpd.setMessage(getString(R.string.actMain_msg_device_connecting));
		mpd.setCancelable(false);
		mpd.show();

		final GlobalPool mGP = (GlobalPool) getApplication();
		new Thread()
		{
			@Override
			public void run()
			{
				String sResult;
				if(mGP.createConn(sMac))
				{
					try
					{
						// getPrintData runs here on the worker thread, so its failures also end as
						// "Print Failed..".
						BluetoothComm.mosOut.write(getPrintData());
						BluetoothComm.mosOut.flush();
						sResult = "Print Success";
					}
					catch(Exception e)
					{
						e.printStackTrace();
						sResult = "Print Failed..";
					}
				}
				else
				{
					sResult = getString(R.string.actMain_msg_device_connect_fail);
				}
				// sResult is assigned in several places, so the Runnable captures this final copy.
				final String sMsg = sResult;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mpd.dismiss();
						mGP.closeConn();
						Toast.makeText(BluetoothChat.this, sMsg, Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}.start();
	}

	/**
	 * The bytes to print: what the receipt screen left in Variables.ToSend.
	 */
	protected byte[] getPrintData() throws Exception
	{
		// Only the first counter bytes of the 16384-byte buffer are sent: counter 30 gives 30
		// bytes, and counter 0 gives an empty job.
		return Arrays.copyOf(Variables.ToSend, Variables.counter);
	}

	/**
	 * Each "Checksumvalue" line of ReceiptPrintFormatNewResult in the "Print" preference.
	 */
	protected byte[] getReceiptLines() throws Exception
	{
		// A missing preference gives "", which JSONObject rejects, so print reports "Print
		// Failed..".
		JSONObject res = new JSONObject(Utilities.loadPref(this, "Print", ""));
		JSONArray array = new JSONArray(res.optString("ReceiptPrintFormatNewResult"));
		StringBuilder lines = new StringBuilder();
		for(int i = 0; i < array.length(); i++)
		{
			// Every line ends in a newline: values "A" and "B" give "A\nB\n".
			lines.append(array.getJSONObject(i).getString("Checksumvalue")).append("\n");
		}
		return lines.toString().getBytes();
	}
}
