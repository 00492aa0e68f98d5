/*
 * Wraps a loaded custom-format ad, and the name of the asset it shows, in a FrameLayout, so clicks
 * and impressions can be forwarded to the ad.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeCustomAdView extends FrameLayout {
    private NativeCustomFormatAd mNativeAd;
    private String mAssetName;

    public NativeCustomAdView(Context context) {
        super(context);
    }

    public NativeCustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeCustomAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(NativeCustomFormatAd ad) {
        mNativeAd = ad;
    }

    public void setAssetName(String assetName) {
        mAssetName = assetName;
    }

    public String getAssetName() {
        return mAssetName;
    }

    /**
     * Does nothing until setNativeAd has been called, so a click on a view whose ad has not
     * arrived is dropped; recordImpression behaves the same way.
     */
    public void performClick(String assetName) {
        if (mNativeAd != null) {
            mNativeAd.performClick(assetName);
        }
    }

    public void recordImpression() {
        if (mNativeAd != null) {
            mNativeAd.recordImpression();
        }
    }
}
