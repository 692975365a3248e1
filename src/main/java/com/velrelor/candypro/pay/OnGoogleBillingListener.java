/*
 * Supplies empty default handlers for billing events, so a subclass overrides only the events it
 * needs. Unless overridden, onPurchaseSuccess answers true and onRecheck answers false.
 */
package com.velrelor.candypro.pay;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Billing events from {@link GoogleBillingUtil}; isSelf: the event belongs to this listener's activity. */
public class OnGoogleBillingListener {
    public void onSetupSuccess(boolean isSelf) {}
    public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {}
    /** @return false to keep this purchase from being auto-acknowledged */
    public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) { return true; }
    public boolean onRecheck(String skuType, Purchase purchase, boolean isSelf) { return false; }
    public void onBillingServiceDisconnected() {}
    public void onConsumeSuccess(String purchaseToken, boolean isSelf) {}
    public void onAcknowledgePurchaseSuccess(boolean isSelf) {}
    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {}
    public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {}
    public void onQueryHistory(List<PurchaseHistoryRecord> list) {}
}
