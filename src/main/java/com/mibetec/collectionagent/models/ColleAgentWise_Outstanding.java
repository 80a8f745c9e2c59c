package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one outstanding row per enrollment for a collection agent. Every field, including amounts
 * and counts, is stored as a string exactly as getString returns it, so callers must parse the
 * values before doing any arithmetic.
 */
public class ColleAgentWise_Outstanding {
    private String enl_ID;
    private String due;
    private String others;
    private String penality;
    private String grpRef;
    private String pendInst;
    private String total;
    private String noticeCharges;

    public String getGrpRef() {
        return grpRef;
    }

    public void setGrpRef(String grpRef) {
        this.grpRef = grpRef;
    }

    public String getPendInst() {
        return pendInst;
    }

    public void setPendInst(String pendInst) {
        this.pendInst = pendInst;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public String getEnl_ID() {
        return enl_ID;
    }

    public void setEnl_ID(String enl_ID) {
        this.enl_ID = enl_ID;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getPenality() {
        return penality;
    }

    public void setPenality(String penality) {
        this.penality = penality;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNoticeCharges() {
        return noticeCharges;
    }

    public void setNoticeCharges(String noticeCharges) {
        this.noticeCharges = noticeCharges;
    }

    /**
     * Keys are read in order Enl_ID, Due, Others, Penality, GrpRef, PendInst, Total,
     * NoticeCharges. Total comes from the response and is not computed from the other amounts. The
     * first missing key is caught and printed and stops parsing; for example, no GrpRef leaves
     * grpRef, pendInst, total and noticeCharges null.
     */
    public ColleAgentWise_Outstanding(JSONObject obj) {
        try {
            enl_ID = obj.getString("Enl_ID");
            due = obj.getString("Due");
            others = obj.getString("Others");
            penality = obj.getString("Penality");
            grpRef = obj.getString("GrpRef");
            pendInst = obj.getString("PendInst");
            total = obj.getString("Total");
            noticeCharges = obj.getString("NoticeCharges");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
