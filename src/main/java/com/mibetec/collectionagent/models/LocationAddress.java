package com.mibetec.collectionagent.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Turns a latitude and longitude into the address text on a worker thread, and hands it to the
 * handler as a Message with what 1 and the text under "address".
 */
public class LocationAddress {

	public static void getAddressFromLocation(final double latitude, final double longitude,
			final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append("\n");
						}
						result = sb.toString().trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = Message.obtain();
				message.setTarget(handler);
				if (result != null) {
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("address", result);
					message.setData(bundle);
				}
				message.sendToTarget();
			}
		}.start();
	}
}
