/*
 * Holds one address record read from a JSON object, with the same keys as GetAddress, and exposes
 * each value through getters and setters.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressResult {
    private int prId;
    private String gPS_Loc;
    private String mobile;
    private String per_Address;
    private String name;

    /**
     * Keys are read in order GPS_Loc, Mobile, Name, Per_Address, PrId. The first missing or
     * mistyped key throws, is caught and printed, and leaves that field and all later ones unset;
     * for example, no Name key leaves name and per_Address null and prId 0.
     */
    public AddressResult(JSONObject obj) {
        try {
            gPS_Loc = obj.getString("GPS_Loc");
            mobile =  obj.getString("Mobile");
            name =  obj.getString("Name");
            per_Address =  obj.getString("Per_Address");
            prId =  obj.getInt("PrId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getPrId() {
        return prId;
    }

    public void setPrId(int prId) {
        this.prId = prId;
    }

    public String getgPS_Loc() {
        return gPS_Loc;
    }

    public void setgPS_Loc(String gPS_Loc) {
        this.gPS_Loc = gPS_Loc;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getPer_Address() {
        return per_Address;
    }

    public void setPer_Address(String per_Address) {
        this.per_Address = per_Address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
