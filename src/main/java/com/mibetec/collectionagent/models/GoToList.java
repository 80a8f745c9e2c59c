/*
 * Reads four strings from one JSON object in the order Name, Place, Cell, Activity. The first
 * missing key stops the reading, leaving that field and the later ones null.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONObject;

/**
 * One registered member in the registration list.
 */
public class GoToList {
	private String name, place, cell, activity;

	public GoToList(JSONObject o) {
		try {
			name = o.getString("Name");
			place = o.getString("Place");
			cell = o.getString("Cell");
			activity = o.getString("Activity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public String getPlace() {
		return place;
	}

	public String getCell() {
		return cell;
	}

	public String getActivity() {
		return activity;
	}
}
