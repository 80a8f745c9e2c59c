/*
 * Checks that a device reported during discovery is listed and that picking it returns its
 * address, signal strength and bond state to the caller.
 */
package com.renratra.pride;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTDiscoveryTest
{
	@Test
	public void discoveredDeviceComesBackUnbondedWithItsRssi() throws Exception
	{
		// The constructor grants the Bluetooth permissions and sets up a bonded printer; the
		// object itself is not needed.
		new PrinterStandIn();
		BTDiscovery discovery = Robolectric.buildActivity(BTDiscovery.class).setup().get();
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
		discovery.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
			.putExtra(BluetoothDevice.EXTRA_DEVICE, found)
			.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
		shadowOf(Looper.getMainLooper()).idle();

		// Position 0 holds the bonded printer, which is the row pickIn clicks, so the newly found
		// device is at position 1.
		discovery.getListView().performItemClick(null, 1, 1);
		Intent picked = shadowOf(discovery).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());
		assertEquals("AA:BB:CC:DD:EE:FF", picked.getStringExtra("MAC"));
		assertEquals("-60", picked.getStringExtra("RSSI"));
		assertEquals("Not bonded", picked.getStringExtra("BOND"));
	}
}
