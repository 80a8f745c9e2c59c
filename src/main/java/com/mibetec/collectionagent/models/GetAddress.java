/*
 * Holds the address record returned by GetAddress; the visit screen builds one from the first
 * GetAddressResult element and shows its name, mobile and Per_Address.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddress {
    private String gPS_Loc;
    private String mobile;
    private String name;
    private String per_Address;
    private int prId;

    /**
     * Keys are read in order GPS_Loc, Mobile, Name, Per_Address, PrId. The first missing or
     * mistyped key is caught and printed and leaves later fields unset, so the object is always
     * created even when the response is incomplete.
     */
    public GetAddress(JSONObject jObject) {
        try {
            gPS_Loc = jObject.getString("GPS_Loc");
            mobile = jObject.getString("Mobile");
            name = jObject.getString("Name");
            per_Address = jObject.getString("Per_Address");
            prId = jObject.getInt("PrId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPer_Address() {
        return per_Address;
    }

    public void setPer_Address(String per_Address) {
        this.per_Address = per_Address;
    }

    public int getPrId() {
        return prId;
    }

    public void setPrId(int prId) {
        this.prId = prId;
    }

}
