package com.example.admin.printtst;

/**
 * The receipt bytes that a receipt screen leaves for BluetoothChat: ToSend[0..counter).
 */
public class Variables
{
	public static byte[] ToSend = new byte[16384];
	public static int counter = 0;
}
