// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers synchronously, except startConnection (posted to the main looper, so build() returns first) and
 * the purchase screen's outcome, which reaches the listener a second later, as the user takes a moment.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;
    }

    private static String testType;
    private static Purchase testPurchase;

    /**
     * For tests only; nothing in the app calls it. The store then owns {@code purchase} of type {@code skuType}:
     * each launchBillingFlow for its sku delivers it with OK; queryPurchases(skuType) returns it.
     * Static state: pass nulls to clear between tests.
     */
    public static void setTestPurchase(String skuType, Purchase purchase) {
        testType = skuType;
        testPurchase = purchase;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready, connecting;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code) { return new BillingResult(code); }

    public void startConnection(BillingClientStateListener l) {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return; // ended meanwhile
            connecting = false;
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() { ready = connecting = false; }

    public boolean isReady() { return ready; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        l.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase p = testPurchase;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (p != null && params.skuDetails != null && p.getSku().equals(params.skuDetails.getSku())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(p));
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
            }
        }, 1000);
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        if (testPurchase != null && skuType != null && skuType.equals(testType)) owned.add(testPurchase);
        return new Purchase.PurchasesResult(owned);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }
}
