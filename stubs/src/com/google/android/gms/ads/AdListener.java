package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's ad listener, which can't be had here. The callers
 * override the events they need; the stand-in service calls them on the main thread.
 */
public abstract class AdListener {
    /** An ad was received and is ready to show. */
    public void onAdLoaded() {
    }

    /** No ad could be loaded; the error tells why (for example AdRequest.ERROR_CODE_NO_FILL). */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The ad was clicked. */
    public void onAdClicked() {
    }

    /** The ad opened its landing page after a click. */
    public void onAdOpened() {
    }

    /** The user returned from the ad's landing page. */
    public void onAdClosed() {
    }
}
