/*
 * Wraps the single integer result of a location call, read from the lower-case res key; a missing
 * or non-numeric value leaves 0.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSLocationAddress {

    private int Res;

    public GPSLocationAddress(JSONObject obj) {
        try {
            Res = obj.getInt("res");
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
