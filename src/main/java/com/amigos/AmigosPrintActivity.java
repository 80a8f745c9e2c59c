package com.amigos;

import com.example.admin.printtst.BluetoothChat;

/**
 * The Amigos printer screen: prints the receipt's lines from the "Print" preference.
 */
public class AmigosPrintActivity extends BluetoothChat
{
	@Override
	protected byte[] getPrintData() throws Exception
	{
		return getReceiptLines();
	}
}
