package com.android.billingclient.api;

/** Stand-in for Play Billing's connection listener, which can't be had here. */
public interface BillingClientStateListener {
    /**
     * Unlike Play Billing, there is no onBillingServiceDisconnected().
     */
    void onBillingSetupFinished(BillingResult billingResult);
}
