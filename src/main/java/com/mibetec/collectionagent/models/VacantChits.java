/*
 * Holds one group's name, a numeric Count and the vacant chits text, all read from a JSON object.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VacantChits {
	private int count;
	private String grp_Name, vacantChits;

	public VacantChits(JSONObject o) {
		// Count is read first, so a missing Count leaves count at 0 and both strings null, while a
		// missing Grp_Name keeps only count.
		try {
			count = o.getInt("Count");
			grp_Name = o.getString("Grp_Name");
			vacantChits = o.getString("VacantChits");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getGrp_Name() {
		return grp_Name;
	}

	public void setGrp_Name(String grp_Name) {
		this.grp_Name = grp_Name;
	}

	public String getVacantChits() {
		return vacantChits;
	}

	public void setVacantChits(String vacantChits) {
		this.vacantChits = vacantChits;
	}

}
