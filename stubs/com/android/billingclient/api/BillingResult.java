// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;


public final class BillingResult {
    private final int code;

    BillingResult(int code) { this.code = code; }
    public int getResponseCode() { return code; }
}
