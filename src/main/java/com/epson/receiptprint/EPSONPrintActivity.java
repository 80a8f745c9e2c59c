package com.epson.receiptprint;

import com.example.admin.printtst.BluetoothChat;

/**
 * The Epson printer screen: prints the receipt's lines from the "Print" preference.
 */
public class EPSONPrintActivity extends BluetoothChat
{
	@Override
	protected byte[] getPrintData() throws Exception
	{
		return getReceiptLines();
	}
}
