package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's product query listener, which can't be had here. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
