package com.renratra.pride;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActPrintTest
{
	@Test
	public void scanConnectAndPrintEndInTheDemoLicenceResult() throws Exception
	{
		PrinterStandIn printer = new PrinterStandIn();
		AdvancedActPrint.mBT = BluetoothAdapter.getDefaultAdapter();
		AdvancedActPrint.mBDevice = null;
		printer.answer("PG0002");
		printer.scanAndConnect(AdvancedActPrint.class);
		assertEquals("Library is in demo version", ShadowToast.getTextOfLatestToast());
	}
}
