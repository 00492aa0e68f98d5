package com.google.android.gms.ads.nativead;

import android.net.Uri;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad, which can't be had here. The app uses only
 * its image asset type.
 */
public abstract class NativeAd {
    /** An image asset of an ad; the stand-in service gives its URL (a file on the device). */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
