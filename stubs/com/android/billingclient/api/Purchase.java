// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;


import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) { this.purchases = purchases; }
        public List<Purchase> getPurchasesList() { return purchases; }
    }

    private final String json;
    private final JSONObject o;

    /** Throws IllegalArgumentException on bad JSON. */
    public Purchase(String json, String signature) {
        // The signature is ignored and kept nowhere in this stub, unlike the library's Purchase,
        // which stores it.
        this.json = json;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            // The library's constructor throws JSONException itself instead.
            throw new IllegalArgumentException("Bad purchase JSON: " + json, e);
        }
    }

    public String getSku() { return o.optString("productId"); }
    public String getOrderId() { return o.optString("orderId"); }
    public long getPurchaseTime() { return o.optLong("purchaseTime"); }
    public boolean isAutoRenewing() { return o.optBoolean("autoRenewing"); }
    public String getPurchaseToken() { return o.optString("purchaseToken"); }
    public boolean isAcknowledged() { return o.optBoolean("acknowledged"); }

    /** "purchaseState" 0 is PURCHASED, 2 PENDING, anything else (or absent) UNSPECIFIED_STATE. */
    public int getPurchaseState() {
        int raw = o.optInt("purchaseState", -1);
        return raw == 0 ? PurchaseState.PURCHASED : raw == 2 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
    }

    @Override
    public String toString() { return "Purchase. Json: " + json; }
}
