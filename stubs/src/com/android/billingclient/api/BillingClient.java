package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing client, which can't reach a store here. The connection always
 * succeeds, product queries answer from the data file billing/products.json (on the classpath),
 * and a purchase flow answers unpaid: BILLING_UNAVAILABLE and no purchases. Only a test may make
 * it answer a purchase, by setting {@link #testPurchaseToken}. Answers reach the listeners on the
 * main thread.
 */
public final class BillingClient {
    /**
     * Set only by a test's own code, never by the app: while not null, a purchase flow answers OK
     * with a purchase of the flow's product carrying this token.
     */
    public static volatile String testPurchaseToken;

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while Play Billing's client binds to the Play Store through
        // it.
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // This always reports OK, while Play Billing can report a failed connection.
        onMainThread(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /** Answers the products of billing/products.json whose id was asked and whose type matches. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing/products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                SkuDetails details = new SkuDetails(products.getJSONObject(i).toString());
                if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing/products.json can't be read", e);
        }
        onMainThread(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Starts the purchase of the flow's product. No store can take a payment here, so the answer,
     * returned and passed to the PurchasesUpdatedListener, is BILLING_UNAVAILABLE with no purchases,
     * unless a test has set testPurchaseToken.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = testPurchaseToken;
        BillingResult result;
        List<Purchase> purchases;
        if (token != null) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(new Purchase(params.skuDetails.getSku(), token));
        } else {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store can be reached; nothing was bought.");
            purchases = null;
        }
        onMainThread(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    private static void onMainThread(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** Pending purchases only come from a store, and there is none here, so nothing changes. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // This accepts a null listener, while Play Billing's build() throws without one or
            // without enablePendingPurchases().
            return new BillingClient(listener);
        }
    }
}
