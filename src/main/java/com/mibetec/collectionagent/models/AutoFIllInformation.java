/*
 * Holds one entry of the chit reference autofill list. toString returns grpRef, so adapters
 * display and filter entries by group reference.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoFIllInformation {
    private String grpRef;
    private int enl_ID;
    private String subName;
    private String trNo;
    /**
     * Not read from JSON: both amounts start at 0 and change only through their setters.
     */
    int sub_amt = 0;
    int penalty_amt = 0;

    /**
     * Keys are read in order Enl_ID, GrpRef, SubName, TrNo; the first missing or mistyped key
     * stops parsing, so without GrpRef, grpRef, subName and trNo stay null.
     */
    public AutoFIllInformation(JSONObject obj) {
        try {
            enl_ID = obj.getInt("Enl_ID");
            grpRef = obj.getString("GrpRef");
            subName = obj.getString("SubName");
            trNo = obj.getString("TrNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGrpRef() {
        return grpRef;
    }

    public void setGrpRef(String grpRef) {
        this.grpRef = grpRef;
    }

    public int getEnl_ID() {
        return enl_ID;
    }

    public void setEnl_ID(int enl_ID) {
        this.enl_ID = enl_ID;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getTrNo() {
        return trNo;
    }

    public void setTrNo(String trNo) {
        this.trNo = trNo;
    }

    public int getSub_amt() {
        return sub_amt;
    }

    public void setSub_amt(int sub_amt) {
        this.sub_amt = sub_amt;
    }

    public int getPenalty_amt() {
        return penalty_amt;
    }

    public void setPenalty_amt(int penalty_amt) {
        this.penalty_amt = penalty_amt;
    }

    /**
     * Adapters call this to get the shown and matched text.
     */
    @Override
    public String toString() {
        return grpRef;
    }

    /**
     * Sum of the two amounts: sub_amt 500 and penalty_amt 50 give 550; int addition wraps if the
     * sum passes Integer.MAX_VALUE.
     */
    public int getTotalAmt() {
        return sub_amt + penalty_amt;
    }
}
