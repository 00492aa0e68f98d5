package com.android.billingclient.api;

/** Stand-in for Play Billing's purchase flow parameters, which can't be had here: the product to buy. */
public final class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails details) {
            skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            // This builds with no product, while Play Billing's build() throws.
            return new BillingFlowParams(skuDetails);
        }
    }
}
