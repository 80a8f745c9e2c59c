package com.renratra.pride;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.renratra.bluetooth.BluetoothComm;

import java.io.IOException;
import java.util.UUID;

/**
 * The Application: holds the Bluetooth printer connection that the print screens share.
 */
public class GlobalPool extends Application
{
	/** The serial port (SPP) service that receipt printers offer. */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket mbsSocket = null;

	/**
	 * Opens an RFCOMM socket to the device with this MAC and leaves its streams in BluetoothComm.
	 */
	public boolean createConn(String sMac)
	{
		closeConn();
		try
		{
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sMac);
			mbsSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			mbsSocket.connect();
			BluetoothComm.mosOut = mbsSocket.getOutputStream();
			BluetoothComm.misIn  = mbsSocket.getInputStream();
			return true;
		}
		catch(Exception e)
		{
			Log.e("GlobalPool", "createConn failed: " + e);
			closeConn();
			return false;
		}
	}

	public void closeConn()
	{
		BluetoothComm.mosOut = null;
		BluetoothComm.misIn  = null;
		if(mbsSocket != null)
		{
			try
			{
				mbsSocket.close();
			}
			catch(IOException e)
			{
			}
			mbsSocket = null;
		}
	}
}
