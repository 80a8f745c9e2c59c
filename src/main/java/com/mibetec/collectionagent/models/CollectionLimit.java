/*
 * Holds an agent's collection figures from one JSON object: balance, amount collected, PrId and
 * target.
 */
package com.mibetec.collectionagent.models;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionLimit {
    private int bal;
    private int collection_Amt;
    private int prId;
    private int target_coll;

    /**
     * Keys are read in order Bal, Collection_Amt, PrId, Target_coll, and Bal is taken as sent
     * rather than computed; the first missing or non-numeric key leaves that field and later ones
     * at 0.
     */
    public CollectionLimit(JSONObject jsonObject) {
        try {
            bal = jsonObject.getInt("Bal");
            collection_Amt = jsonObject.getInt("Collection_Amt");
            prId = jsonObject.getInt("PrId");
            target_coll = jsonObject.getInt("Target_coll");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getBal() {
        return bal;
    }

    public void setBal(int bal) {
        this.bal = bal;
    }

    public int getCollection_Amt() {
        return collection_Amt;
    }

    public void setCollection_Amt(int collection_Amt) {
        this.collection_Amt = collection_Amt;
    }

    public int getPrId() {
        return prId;
    }

    public void setPrId(int prId) {
        this.prId = prId;
    }

    public int getTarget_coll() {
        return target_coll;
    }

    public void setTarget_coll(int target_coll) {
        this.target_coll = target_coll;
    }
}
