package com.renratra.bluetooth;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams of the open printer connection; GlobalPool.createConn sets them and closeConn
 * clears them.
 */
public class BluetoothComm
{
	public static OutputStream mosOut = null;
	public static InputStream  misIn  = null;
}
