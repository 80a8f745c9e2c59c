/*
 * Describes one upcoming group from a JSON object: chit amount, instalment number, maximum bid,
 * subscription amount, name and id. The JSON constructor fills the fields in key order, and the
 * empty constructor leaves all of them at their defaults for callers that fill them through
 * setters.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UpComingGroups {
    private String GroupName, UpGroup_id;
    private int ChitAmount, InstNo, Max_Bid, SubAmount;

    public UpComingGroups(JSONObject o) {
        // Keys are read in order, so a missing or non-numeric InstNo leaves InstNo, SubAmount and
        // Max_Bid at 0 and UpGroup_id null, while ChitAmount and GroupName are kept.
        try {
            this.ChitAmount = o.getInt("ChitAmount");
            this.GroupName = o.getString("GroupName");
            this.InstNo = o.getInt("InstNo");
            this.SubAmount = o.getInt("SubAmount");
            this.Max_Bid = o.getInt("Max_Bid");
            // The id comes from the key UpGrp_id, not UpGroup_id.
            this.UpGroup_id = o.getString("UpGrp_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UpComingGroups() {
    }

    public int getChitAmount() {
        return ChitAmount;
    }

    public void setChitAmount(int chitAmount) {
        ChitAmount = chitAmount;
    }

    public int getInstNo() {
        return InstNo;
    }

    public void setInstNo(int instNo) {
        InstNo = instNo;
    }

    public int getMax_Bid() {
        return Max_Bid;
    }

    public void setMax_Bid(int max_Bid) {
        Max_Bid = max_Bid;
    }

    public int getSubAmount() {
        return SubAmount;
    }

    public void setSubAmount(int subAmount) {
        SubAmount = subAmount;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * Only the group name is returned, so any text rendering of the object shows just that name,
     * or null when GroupName was never set.
     */
    public String toString() {
        return GroupName;
    }

    public String getUpGroup_id() {
        return UpGroup_id;
    }

    public void setUpGroup_id(String upGroup_id) {
        UpGroup_id = upGroup_id;
    }

}
