// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;


public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
