// Stand-in for the store's billing library (com.android.billingclient), not served here: the store is absent, so it answers unpaid.
package com.android.billingclient.api;


public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }
        public AcknowledgePurchaseParams build() { return p; }
    }
}
