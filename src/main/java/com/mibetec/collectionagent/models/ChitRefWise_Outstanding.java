/*
 * Holds one installment row of the outstanding amounts for a chit reference: dividend, installment
 * number and amount, LessatCr, month and penality.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChitRefWise_Outstanding {
    private int dividend;
    private int instNo;
    private int inst_Amt;
    private int lessatCr;
    private String month;
    private int penality;

    /**
     * Keys are read in order Dividend, InstNo, Inst_Amt, LessatCr, Month, Penality; getInt fails
     * on non-numeric values. The first failure is caught and printed, so a missing Month leaves
     * month null and penality 0 while the first four fields keep their values.
     */
    public ChitRefWise_Outstanding(JSONObject obj) {
        try {
            dividend = obj.getInt("Dividend");
            instNo = obj.getInt("InstNo");
            inst_Amt = obj.getInt("Inst_Amt");
            lessatCr = obj.getInt("LessatCr");
            month = obj.getString("Month");
            penality = obj.getInt("Penality");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDividend() {
        return dividend;
    }

    public void setDividend(int dividend) {
        this.dividend = dividend;
    }

    public int getInstNo() {
        return instNo;
    }

    public void setInstNo(int instNo) {
        this.instNo = instNo;
    }

    public int getInst_Amt() {
        return inst_Amt;
    }

    public void setInst_Amt(int inst_Amt) {
        this.inst_Amt = inst_Amt;
    }

    public int getLessatCr() {
        return lessatCr;
    }

    public void setLessatCr(int lessatCr) {
        this.lessatCr = lessatCr;
    }

    public int getPenality() {
        return penality;
    }

    public void setPenality(int penality) {
        this.penality = penality;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

}
