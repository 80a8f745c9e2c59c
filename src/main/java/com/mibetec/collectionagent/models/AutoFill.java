/*
 * Holds identifiers as strings and turns them into a JSON request body through toJson.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoFill {

    private String AgentId ;
    private String GrpId ;
    private String EnlID ;
    private String PrID  ;
    private String Mode ;

    /**
     * Writes AgentId, GrpId, EnlID and PrID; Mode has a getter and setter but no key here. With
     * org.json, putting a null value removes the key, so unset fields are left out of the result.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("AgentId", AgentId);
            json.put("GrpId", GrpId);
            json.put("EnlID", EnlID);
            json.put("PrID", PrID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    public String getAgentId() {
        return AgentId;
    }
    public void setAgentId(String agentId) {
        AgentId = agentId;
    }
    public String getGrpId() {
        return GrpId;
    }
    public void setGrpId(String grpId) {
        GrpId = grpId;
    }
    public String getEnlID() {
        return EnlID;
    }
    public void setEnlID(String enlID) {
        EnlID = enlID;
    }
    public String getPrID() {
        return PrID;
    }
    public void setPrID(String prID) {
        PrID = prID;
    }
    public String getMode() {
        return Mode;
    }
    public void setMode(String mode) {
        Mode = mode;
    }

}
