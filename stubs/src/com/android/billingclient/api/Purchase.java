package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Play Billing's purchase, which can't be had here. The stand-in BillingClient only
 * makes one when a test has set BillingClient.testPurchaseToken.
 */
public final class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * Play Billing's takes JSON and a signature instead.
     */
    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
