package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK's Ad Manager request, which can't be had here: custom
 * targeting (key to value; adding a key again replaces its value) and network extras bundles by
 * adapter class. The stand-in AdService keeps both with each request it receives.
 */
public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Map<String, String> customTargeting, Map<String, Bundle> networkExtras) {
        super(customTargeting, networkExtras);
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getName(), extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new LinkedHashMap<>(customTargeting), new LinkedHashMap<>(networkExtras));
        }
    }
}
