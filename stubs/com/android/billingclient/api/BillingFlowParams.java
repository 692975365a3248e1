// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;


public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { p.skuDetails = skuDetails; return this; }
        public BillingFlowParams build() { return p; }
    }
}
