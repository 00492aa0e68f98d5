/*
 * Answers a load on the calling thread: loadAd reads the data file and copies the chosen
 * creative's images there, and only the listener calls are posted to the main thread, whereas the
 * SDK fetches ads over the network in the background.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK's ad loader, which can't be had here. It loads a
 * custom-format ad for one ad unit from the stand-in AdService: the first creative of the unit in
 * ads/creatives.json with the asked format id is handed to the format listener (then
 * AdListener.onAdLoaded); without one, AdListener.onAdFailedToLoad gets ERROR_CODE_NO_FILL.
 */
public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final String formatId;
    private final NativeCustomFormatAd.OnCustomFormatAdLoadedListener formatListener;
    private final NativeCustomFormatAd.OnCustomClickListener clickListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        formatId = builder.formatId;
        formatListener = builder.formatListener;
        clickListener = builder.clickListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        AdService.receive(AdService.REQUEST, adUnitId, request, null);
        // The request is only recorded. Ad Manager lets targeting decide what serves, but here the
        // pick is always the unit's first creative with this format id.
        for (JSONObject creative : AdService.creatives(adUnitId)) {
            if (creative.optString("format").equals(formatId)) {
                ServedAd ad = new ServedAd(creative);
                AdService.onMainThread(() -> {
                    formatListener.onCustomFormatAdLoaded(ad);
                    adListener.onAdLoaded();
                });
                return;
            }
        }
        AdService.onMainThread(() -> adListener.onAdFailedToLoad(AdService.noFill(adUnitId)));
    }

    /** A served creative: "images" (asset name to image file of the data), "texts", "click_url". */
    private final class ServedAd implements NativeCustomFormatAd {
        private final Map<String, NativeAd.Image> images = new HashMap<>();
        private final JSONObject texts;
        private final String clickUrl;

        ServedAd(JSONObject creative) {
            JSONObject imageFiles = creative.optJSONObject("images");
            if (imageFiles != null) {
                for (Iterator<String> names = imageFiles.keys(); names.hasNext(); ) {
                    String name = names.next();
                    final Uri uri = AdService.imageFile(context, imageFiles.optString(name));
                    images.put(name, new NativeAd.Image() {
                        @Override
                        public Uri getUri() {
                            return uri;
                        }
                    });
                }
            }
            texts = creative.has("texts") ? creative.optJSONObject("texts") : new JSONObject();
            clickUrl = creative.optString("click_url", null);
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            return images.get(assetName);
        }

        @Override
        public CharSequence getText(String assetName) {
            return texts.has(assetName) ? texts.optString(assetName) : null;
        }

        @Override
        public void performClick(String assetName) {
            if (clickListener != null) {
                AdService.receive(AdService.CLICK, adUnitId, null, assetName);
                AdService.onMainThread(() -> clickListener.onCustomClick(this, assetName));
            } else {
                AdService.click(context, adUnitId, assetName, clickUrl, adListener);
            }
        }

        @Override
        public void recordImpression() {
            AdService.receive(AdService.IMPRESSION, adUnitId, null, null);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private String formatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener formatListener;
        private NativeCustomFormatAd.OnCustomClickListener clickListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener customClickListener) {
            // A second call replaces the earlier format and listeners. In the SDK, each call adds
            // one more format id that the loader can serve.
            this.formatId = formatId;
            formatListener = loadedListener;
            clickListener = customClickListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /** The stand-in service always gives image assets as URLs, which is all the options ask for. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
