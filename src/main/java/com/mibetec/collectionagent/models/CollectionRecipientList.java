/*
 * Holds one receipt row from a JSON object: group reference, mode, TRNumber and integer amounts
 * for others, penalties, total, cash, cheque and Rect_Amt.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionRecipientList {
    private String grp_Ref;
    private String mode;
    private String tRNumber;
    private int others;
    private int penalties;
    private int total;
    private int cash;
    private int cheque;
    private int rect_Amt;

    /**
     * Keys are matched case-sensitively, so cash and cheque must arrive in lower case while the
     * rest start with a capital. Total is read from the response, not summed from cash and cheque.
     * Parsing runs in the order written and stops at the first missing or mistyped key, which is
     * caught and printed; for example, no cash key leaves cash, cheque and rect_Amt at 0.
     */
    public CollectionRecipientList(JSONObject obj) {
        try {
            grp_Ref = obj.getString("Grp_Ref");
            mode = obj.getString("Mode");
            tRNumber = obj.getString("TRNumber");
            others = obj.getInt("Others");
            penalties = obj.getInt("Penalties");
            total = obj.getInt("Total");
            cash = obj.getInt("cash");
            cheque = obj.getInt("cheque");
            rect_Amt = obj.getInt("Rect_Amt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public int getOthers() {
        return others;
    }

    public void setOthers(int others) {
        this.others = others;
    }

    public int getPenalties() {
        return penalties;
    }

    public void setPenalties(int penalties) {
        this.penalties = penalties;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getCheque() {
        return cheque;
    }

    public void setCheque(int cheque) {
        this.cheque = cheque;
    }

    public String getGrp_Ref() {
        return grp_Ref;
    }

    public void setGrp_Ref(String grp_Ref) {
        this.grp_Ref = grp_Ref;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String gettRNumber() {
        return tRNumber;
    }

    public void settRNumber(String tRNumber) {
        this.tRNumber = tRNumber;
    }

    public int getRect_Amt() {
        return rect_Amt;
    }

    public void setRect_Amt(int rect_Amt) {
        this.rect_Amt = rect_Amt;
    }

}
