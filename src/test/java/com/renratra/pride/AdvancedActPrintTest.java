/*
 * Runs the advance-receipt print screen through scan, pick and connect with a printer that
 * answers, and checks the toast that ends the run. printWith stores the given receipt in the Print
 * pref first, or keeps the one PrinterStandIn saved when the argument is null.
 */
package com.renratra.pride;

import android.bluetooth.BluetoothAdapter;

import com.mibetec.collectionagent.models.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActPrintTest
{
	private static String printWith(String receipt) throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn();
		if (receipt != null)
			Utilities.savePref(RuntimeEnvironment.getApplication(), "Print", receipt);
		// These static fields keep their values between tests, so the adapter is set again and the
		// chosen device is cleared before each run.
		AdvancedActPrint.mBT = BluetoothAdapter.getDefaultAdapter();
		AdvancedActPrint.mBDevice = null;
		// The reply is queued on the socket before connecting so that the app finds it when it
		// reads.
		printer.answer("PG0002");
		printer.scanAndConnect(AdvancedActPrint.class);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scanConnectAndPrintEndInTheDemoLicenceResult() throws Exception
	{
		assertEquals("Library is in demo version", printWith(null));
	}

	@Test
	public void anUnreadableReceiptEndsInPrinterFailed() throws Exception
	{
		assertEquals("Printer failed", printWith(""));
	}
}
