package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK, which can't be had here.
 * The app only uses this class as the key of a network extras bundle
 * ({@code AdManagerAdRequest.Builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle)}).
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
