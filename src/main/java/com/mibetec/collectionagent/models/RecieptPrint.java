/*
 * Copies one receipt's details from a JSON object into strings that the getters hand back:
 * transaction, subscriber, company, cheque and bank details, amounts, time, agent and branch.
 * Every key is read with optString, so a missing key gives an empty string instead of stopping the
 * constructor, unlike the getInt-based models beside it. Amounts are kept as the text the JSON
 * holds, and nothing here parses or totals them.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONObject;

public class RecieptPrint {

    /**
     * Some field names differ from their JSON keys, so search by key when changing a mapping:
     * recieptdate comes from ReceiptDate, recttoatal from Rect_Total, subamnt from Sub_Amt, and
     * reciepttime from RectTime.
     */
    private String trno, subname, rectmode, recieptdate, companyname, companyaddress, chitref, chequeno, chequedate, bankplace, bankname;
    /**
     * These amount fields are strings, so a caller that needs arithmetic must parse them and
     * handle the empty string that a missing key leaves.
     */
    private String discount, grandtotal, penalty, recttoatal, subamnt, charges, reciepttime, agentcode, branchname, branchphone;

    public RecieptPrint(JSONObject o) {
        // optString does not throw for absent keys, so the catch only runs on other failures; a
        // null o, for instance, throws before any field is set and leaves every field null.
        try {
            agentcode = o.optString("AgentCode");
            bankname = o.optString("BankName");
            bankplace = o.optString("BankPlace");
            chequedate = o.optString("ChequeDate");
            chequeno = o.optString("ChequeNo");
            chitref = o.optString("ChitRef");
            companyaddress = o.optString("CompanyAddress");
            companyname = o.optString("CompanyName");
            recieptdate = o.optString("ReceiptDate");
            rectmode = o.optString("RectMode");
            subname = o.optString("SubName");
            trno = o.optString("TrNo");

            charges = o.optString("Charges");
            discount = o.optString("Discount");
            grandtotal = o.optString("GrandTotal");
            // The key is read as Penality, and changing that spelling without the JSON changing
            // too would leave penalty empty for every receipt.
            penalty = o.optString("Penality");
            recttoatal = o.optString("Rect_Total");
            subamnt = o.optString("Sub_Amt");

            reciepttime = o.optString("RectTime");

            branchname = o.optString("BranchName");
            branchphone = o.optString("BranchPhone");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns what the constructor or a setter last stored; for a key missing from the
     * JSON, that is an empty string, not null.
     */
    public String getTrno() {
        return trno;
    }

    public void setTrno(String trno) {
        this.trno = trno;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getRectmode() {
        return rectmode;
    }

    public void setRectmode(String rectmode) {
        this.rectmode = rectmode;
    }

    public String getRecieptdate() {
        return recieptdate;
    }

    public void setRecieptdate(String recieptdate) {
        this.recieptdate = recieptdate;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompanyaddress() {
        return companyaddress;
    }

    public void setCompanyaddress(String companyaddress) {
        this.companyaddress = companyaddress;
    }

    public String getChitref() {
        return chitref;
    }

    public void setChitref(String chitref) {
        this.chitref = chitref;
    }

    public String getChequeno() {
        return chequeno;
    }

    public void setChequeno(String chequeno) {
        this.chequeno = chequeno;
    }

    public String getChequedate() {
        return chequedate;
    }

    public void setChequedate(String chequedate) {
        this.chequedate = chequedate;
    }

    public String getBankplace() {
        return bankplace;
    }

    public void setBankplace(String bankplace) {
        this.bankplace = bankplace;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getGrandtotal() {
        return grandtotal;
    }

    public void setGrandtotal(String grandtotal) {
        this.grandtotal = grandtotal;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getRecttoatal() {
        return recttoatal;
    }

    public void setRecttoatal(String recttoatal) {
        this.recttoatal = recttoatal;
    }

    public String getSubamnt() {
        return subamnt;
    }

    public void setSubamnt(String subamnt) {
        this.subamnt = subamnt;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getReciepttime() {
        return reciepttime;
    }

    public void setReciepttime(String reciepttime) {
        this.reciepttime = reciepttime;
    }

    public String getAgentcode() {
        return agentcode;
    }

    public void setAgentcode(String agentcode) {
        this.agentcode = agentcode;
    }

    public String getBranchname() {
        return branchname;
    }

    public void setBranchname(String branchname) {
        this.branchname = branchname;
    }

    public String getBranchphone() {
        return branchphone;
    }

    public void setBranchphone(String branchphone) {
        this.branchphone = branchphone;
    }
}
