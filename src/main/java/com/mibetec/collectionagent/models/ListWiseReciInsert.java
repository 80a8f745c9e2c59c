/*
 * Holds the Result text and the TRId number of one JSON object.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ListWiseReciInsert {
	private String result;
	private int tRId;
	
	public ListWiseReciInsert(JSONObject o) {
		// Result is read first, so a missing TRId keeps result but leaves tRId at 0, while a
		// missing Result leaves both unset.
		try {
			result = o.getString("Result");
			tRId = o.getInt("TRId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int gettRId() {
		return tRId;
	}

	public void settRId(int tRId) {
		this.tRId = tRId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
