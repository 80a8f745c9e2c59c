/*
 * Reads ID and Name from one JSON object. On a missing or mistyped key the error is only logged,
 * leaving name blank and id possibly 0.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONObject;

/**
 * One area offered by the registration's area box.
 */
public class GetAreaAutoFill {
	private int id;
	private String name = "";

	public GetAreaAutoFill(JSONObject o) {
		try {
			id = o.getInt("ID");
			name = o.getString("Name");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}
}
