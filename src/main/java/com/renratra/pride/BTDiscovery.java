/*
 * Builds the device list from two sources. onCreate adds the bonded devices with an empty signal
 * value, then registers mFoundReceiver and starts discovery, which sends each found device through
 * addDevice too. A tap maps the row back to mlDevices, stops discovery and returns the device's
 * details. onDestroy unregisters the receiver.
 */
package com.renratra.pride;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibetec.collectionagent.R;
import com.valleria.api.Setup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Lists the paired devices and the ones that discovery finds. The picked one comes back as
 * RESULT_OK with NAME, MAC, COD, RSSI, DEVICE_TYPE and BOND; back gives RESULT_CANCELED.
 */
public class BTDiscovery extends ListActivity
{
	/** The printer library's setup, made anew each time a printer is picked. */
	public static Setup impressSetUp = null;

	private BluetoothAdapter mBT = null;
	private ArrayAdapter<String> maDevices = null;
	/**
	 * Row i of maDevices always shows mlDevices entry i, since addDevice appends to both together;
	 * onListItemClick depends on this.
	 */
	private final List<BluetoothDevice> mlDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Signal text by MAC, where the latest report wins.
	 */
	private final Hashtable<String, String> mhtRssi = new Hashtable<String, String>();

	private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Short.MIN_VALUE is used when the broadcast has no signal value, so the text becomes
			// "-32768".
			short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
			addDevice(device, String.valueOf(rssi));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// If the constructor throws, the earlier value is kept, which is null at first.
			impressSetUp = new Setup();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		maDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(maDevices);

		mBT = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> paired = mBT.getBondedDevices();
		if(paired != null)
		{
			for(BluetoothDevice device : paired)
			{
				addDevice(device, "");
			}
		}
		registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mBT.startDiscovery();
	}

	private void addDevice(BluetoothDevice device, String sRssi)
	{
		// Stored before the duplicate check, so a device seen again updates its signal value
		// without a second row.
		mhtRssi.put(device.getAddress(), sRssi);
		if(!mlDevices.contains(device))
		{
			mlDevices.add(device);
			// A device without a name shows as "null" above its MAC.
			maDevices.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Stopped before returning, so discovery is not still running when the caller connects.
		mBT.cancelDiscovery();
		BluetoothDevice device = mlDevices.get(position);
		Intent result = new Intent();
		result.putExtra("NAME", String.valueOf(device.getName()));
		result.putExtra("MAC", device.getAddress());
		result.putExtra("COD", String.valueOf(device.getBluetoothClass()));
		// Still "" for a bonded device that discovery has not reported.
		result.putExtra("RSSI", mhtRssi.get(device.getAddress()));
		result.putExtra("DEVICE_TYPE", String.valueOf(device.getType()));
		if(device.getBondState() == BluetoothDevice.BOND_BONDED)
			result.putExtra("BOND", getString(R.string.actDiscovery_bond_bonded));
		else
			result.putExtra("BOND", getString(R.string.actDiscovery_bond_nothing));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mFoundReceiver);
		mBT.cancelDiscovery();
		super.onDestroy();
	}
}
