/*
 * Turns one JSON object into country, district and state ids and names plus a pincode, exposed
 * through plain getters and setters. Keys are read in the constructor's order, and the first
 * missing or unconvertible key stops the rest from being read.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressBasedAreaIdResult {
	private int CountryId, DistId, StateId;
	private String CountryName, DistName, StateName, Pincode;

	public GetAddressBasedAreaIdResult(JSONObject o) {
		// Example: if DistId is absent, CountryId and CountryName are set, but DistId and StateId
		// stay 0 and DistName, Pincode and StateName stay null. The error is only printed.
		try {
			CountryId = o.getInt("CountryId");
			CountryName = o.getString("CountryName");
			DistId = o.getInt("DistId");
			DistName = o.getString("DistName");
			Pincode = o.getString("Pincode");
			StateId = o.getInt("StateId");
			StateName = o.getString("StateName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCountryId() {
		return CountryId;
	}

	public void setCountryId(int countryId) {
		CountryId = countryId;
	}

	public int getDistId() {
		return DistId;
	}

	public void setDistId(int distId) {
		DistId = distId;
	}

	public int getStateId() {
		return StateId;
	}

	public void setStateId(int stateId) {
		StateId = stateId;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public String getDistName() {
		return DistName;
	}

	public void setDistName(String distName) {
		DistName = distName;
	}

	public String getStateName() {
		return StateName;
	}

	public void setStateName(String stateName) {
		StateName = stateName;
	}

	public String getPincode() {
		return Pincode;
	}

	public void setPincode(String pincode) {
		Pincode = pincode;
	}

}
