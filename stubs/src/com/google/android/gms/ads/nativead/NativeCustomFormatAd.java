package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the Google Mobile Ads SDK's custom-format native ad, which can't be had here: a
 * served creative whose image and text assets are read by name. The stand-in service
 * (com.google.android.gms.ads.AdService) implements it from the data file ads/creatives.json.
 */
public interface NativeCustomFormatAd {
    /** The image asset of that name, or null when the creative has none. */
    NativeAd.Image getImage(String assetName);

    /** The text asset of that name, or null when the creative has none. */
    CharSequence getText(String assetName);

    /** Reports a click on the named asset; the ad then opens its landing page, if it has one. */
    void performClick(String assetName);

    /** Reports that the ad was shown. */
    void recordImpression();

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    /** When given to AdLoader.Builder.forCustomFormatAd, clicks go to it instead of the landing page. */
    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
