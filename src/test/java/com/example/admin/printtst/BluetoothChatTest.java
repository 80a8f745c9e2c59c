package com.example.admin.printtst;

import com.renratra.pride.PrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BluetoothChatTest
{
	@Test
	public void sendsTheReceiptBytesToThePickedPrinter() throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn();
		byte[] receipt = "\u001b!\u0008\nABC CHITS\nAmount: 500\n".getBytes();
		Variables.counter = 0;
		for(byte b : receipt)
			Variables.ToSend[Variables.counter++] = b;

		printer.pickIn(Robolectric.buildActivity(BluetoothChat.class).setup().get());
		assertEquals("Print Success", PrinterStandIn.waitForToast());
		assertArrayEquals(receipt, printer.received());
	}

	@Test
	public void unreachablePrinterGivesTheConnectFailure() throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn();
		printer.unreachable();
		printer.pickIn(Robolectric.buildActivity(BluetoothChat.class).setup().get());
		assertEquals("Connection failed", PrinterStandIn.waitForToast());
	}
}
