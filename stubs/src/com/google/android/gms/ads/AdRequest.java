package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request, which can't be had here: the load error
 * codes, and what a request carries to the stand-in service (custom targeting and network
 * extras), set by AdManagerAdRequest.Builder.
 */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Map<String, String> customTargeting;
    /** Network extras bundles by the adapter class name. */
    final Map<String, Bundle> networkExtras;

    protected AdRequest(Map<String, String> customTargeting, Map<String, Bundle> networkExtras) {
        this.customTargeting = customTargeting;
        this.networkExtras = networkExtras;
    }
}
