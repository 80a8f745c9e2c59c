/*
 * Checks that EPSONPrintActivity, once PrinterStandIn has picked its printer, shows "Print
 * Success" and sends the receipt lines as getReceiptLines joins them, each followed by a newline.
 */
package com.epson.receiptprint;

import com.renratra.pride.PrinterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EPSONPrintActivityTest
{
	@Test
	public void sendsTheReceiptLinesToThePickedPrinter() throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn();
		printer.pickIn(Robolectric.buildActivity(EPSONPrintActivity.class).setup().get());
		assertEquals("Print Success", PrinterStandIn.waitForToast());
		assertEquals("ABC CHITS\nAmount: 500\n", new String(printer.received()));
	}
}
