package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad options, which can't be had here. The app
 * only asks for image assets as URLs, which is what the stand-in service always gives.
 */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        /** The stand-in service always gives image assets as URLs, whatever is set here. */
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
