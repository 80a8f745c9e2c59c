package com.renratra.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairs with a Bluetooth device and drops the pairing again.
 */
public class BluetoothPair
{
	public static boolean createBond(BluetoothDevice btDevice) throws Exception
	{
		return btDevice.createBond();
	}

	/** removeBond is hidden from apps, so it is called by reflection. */
	public static boolean removeBond(BluetoothDevice btDevice) throws Exception
	{
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}
}
