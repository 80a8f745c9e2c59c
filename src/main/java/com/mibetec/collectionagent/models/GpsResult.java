/*
 * Wraps the integer under the key "res" of a JSON object; if that read fails, getRes returns 0.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsResult {
	private int Res;

	public GpsResult(JSONObject o) {
		try {
			Res = o.getInt("res");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getRes() {
		return Res;
	}

	public void setRes(int res) {
		Res = res;
	}

}
