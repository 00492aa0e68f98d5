package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdService;
import com.google.android.gms.ads.AdSize;

import org.json.JSONObject;

/**
 * Stand-in for the Google Mobile Ads SDK's Ad Manager banner view, which can't be had here. A load
 * asks the stand-in AdService for the unit's banner creatives in ads/creatives.json and shows the
 * first one whose "width"/"height" (dp) is one of the set sizes (any size when FLUID is set): its
 * "image" file or its "color", at that size; a tap is a click that opens its "click_url". Without
 * a fitting creative, AdListener.onAdFailedToLoad gets ERROR_CODE_NO_FILL.
 */
public class AdManagerAdView extends FrameLayout {
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String unitId) {
        // A second call replaces the id here; the SDK throws IllegalStateException.
        adUnitId = unitId;
    }

    public void setAdSizes(AdSize... sizes) {
        adSizes = sizes;
    }

    /**
     * With no unit id or no size set, this stub answers no fill; the SDK's loadAd throws
     * IllegalStateException instead.
     */
    public void loadAd(AdManagerAdRequest request) {
        AdService.receive(AdService.REQUEST, adUnitId, request, null);
        for (JSONObject creative : AdService.creatives(adUnitId)) {
            if (creative.has("format")) {
                continue; // a custom-format creative, served through AdLoader
            }
            for (AdSize size : adSizes) {
                if (size == AdSize.FLUID
                        || size.getWidth() == creative.optInt("width") && size.getHeight() == creative.optInt("height")) {
                    show(creative);
                    return;
                }
            }
        }
        AdService.onMainThread(() -> adListener.onAdFailedToLoad(AdService.noFill(adUnitId)));
    }

    private void show(JSONObject creative) {
        final Uri image = creative.has("image") ? AdService.imageFile(getContext(), creative.optString("image")) : null;
        final String color = creative.optString("color", null);
        final String clickUrl = creative.optString("click_url", null);
        final float density = getResources().getDisplayMetrics().density;
        final int width = Math.round(creative.optInt("width") * density);
        final int height = Math.round(creative.optInt("height") * density);
        AdService.onMainThread(() -> {
            ImageView creativeView = new ImageView(getContext());
            creativeView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (image != null) {
                // Decoded here rather than by setImageURI, which fails under Robolectric.
                creativeView.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
            } else {
                creativeView.setBackgroundColor(Color.parseColor(color));
            }
            creativeView.setOnClickListener(v -> AdService.click(getContext(), adUnitId, null, clickUrl, adListener));
            removeAllViews();
            addView(creativeView, new LayoutParams(width, height, Gravity.CENTER));
            adListener.onAdLoaded();
        });
    }
}
