/*
 * Runs PrintActivity through scan, pick and connect for each printer outcome and reads the toast
 * that ends each run. setUp makes a new bonded printer before every test and clears the static
 * Bluetooth fields that the activity reads.
 */
package com.renratra.pride;

import android.bluetooth.BluetoothAdapter;

import com.mibetec.collectionagent.models.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest
{
	private PrinterStandIn printer;

	@Before
	public void setUp() throws Exception
	{
		printer = new PrinterStandIn();
		// These statics outlive a single test, so they are reset every time.
		PrintActivity.mBT = BluetoothAdapter.getDefaultAdapter();
		PrintActivity.mBDevice = null;
	}

	@Test
	public void scanConnectAndPrintEndInTheDemoLicenceResult() throws Exception
	{
		// Before the connect, a reply is queued for the app to read.
		printer.answer("PE0001");
		printer.scanAndConnect(PrintActivity.class);
		assertEquals("Library is in demo version", ShadowToast.getTextOfLatestToast());
		// Only the serial-number query went out: the demo library sends no receipt.
		assertArrayEquals(new byte[] {0x1D, 0x49, 0x01}, printer.received());
	}

	@Test
	public void anUnreadableReceiptEndsInPrinterFailed() throws Exception
	{
		// An empty Print pref takes the place of the saved receipt, so printing fails after
		// connecting.
		Utilities.savePref(RuntimeEnvironment.getApplication(), "Print", "");
		printer.answer("PE0001");
		printer.scanAndConnect(PrintActivity.class);
		assertEquals("Printer failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachablePrinterGivesTheConnectFailure() throws Exception
	{
		// The socket is given a connect exception and is closed, so the connect step fails at
		// once.
		printer.unreachable();
		printer.scanAndConnect(PrintActivity.class);
		assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void silentPrinterTimesOutIntoTheConnectFailure() throws Exception
	{
		// Nothing is queued on the socket, so the wait for the printer's reply times out and gives
		// the same message as an unreachable printer.
		printer.scanAndConnect(PrintActivity.class);
		assertEquals("Connection failed", ShadowToast.getTextOfLatestToast());
	}
}
