package com.renratra.pride;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.mibetec.collectionagent.models.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** Test stand-in for a paired Bluetooth receipt printer, on Robolectric's Bluetooth shadows. */
public class PrinterStandIn
{
	public static final String MAC = "00:11:22:33:44:55";
	/** The receipt as the receipt screens leave it in the "Print" pref. */
	public static final String RECEIPT =
		"{\"ReceiptPrintFormatNewResult\":[{\"Checksumvalue\":\"ABC CHITS\"},{\"Checksumvalue\":\"Amount: 500\"}]}";

	private final BluetoothSocket socket;

	public PrinterStandIn() throws IOException
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
			Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(MAC);
		shadowOf(device).setName("Receipt printer");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The shadows hand every caller this same socket.
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		Utilities.savePref(RuntimeEnvironment.getApplication(), "Print", RECEIPT);
		// AsyncTasks run on the main looper, in order.
		ShadowPausedAsyncTask.overrideExecutor(new Executor()
		{
			public void execute(Runnable command)
			{
				command.run();
			}
		});
	}

	/** What the printer says back, waiting on the socket for the app to read. */
	public void answer(String reply) throws IOException
	{
		shadowOf(socket).getInputStreamFeeder().write(reply.getBytes());
	}

	public void unreachable() throws IOException
	{
		shadowOf(socket).setConnectException(new IOException("Printer out of reach"));
		socket.close();
	}

	/** The bytes that the app wrote to the printer. */
	public byte[] received() throws IOException
	{
		PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] data = new byte[sink.available()];
		sink.read(data);
		return data;
	}

	/** Picks this printer in the BTDiscovery screen that the caller started. */
	public void pickIn(Activity caller)
	{
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		BTDiscovery discovery = Robolectric.buildActivity(BTDiscovery.class, started.intent).setup().get();
		discovery.getListView().performItemClick(null, 0, 0);
		shadowOf(caller).receiveResult(started.intent, shadowOf(discovery).getResultCode(),
			shadowOf(discovery).getResultIntent());
	}

	/** Scan, pick this printer, connect: the Prowess screens' path. */
	public Activity scanAndConnect(Class<? extends Activity> screen)
	{
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		activity.findViewById(com.mibetec.collectionagent.R.id.btnScanbt).performClick();
		pickIn(activity);
		activity.findViewById(com.mibetec.collectionagent.R.id.actMain_btn_conn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static String waitForToast() throws InterruptedException
	{
		for(int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
