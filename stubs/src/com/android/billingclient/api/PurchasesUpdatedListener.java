package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchase listener, which can't be had here. */
public interface PurchasesUpdatedListener {
    /** The outcome of a purchase flow; purchases is null when nothing was bought. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
