package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads service (Ad Manager), which can't be reached here. AdLoader
 * and AdManagerAdView ask it for the creatives that the data file ads/creatives.json (on the
 * classpath) lists per ad unit id, and it keeps what it received (requests with their targeting
 * and network extras, clicks, impressions) in {@link #received}, for a run or a test to read.
 */
public final class AdService {
    public static final String REQUEST = "request";
    public static final String CLICK = "click";
    public static final String IMPRESSION = "impression";

    /** Everything the service received, in order. */
    public static final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    /** One request, click or impression. */
    public static final class Received {
        /** REQUEST, CLICK or IMPRESSION. */
        public final String kind;
        public final String adUnitId;
        /** Requests: the custom targeting; a later value for a key replaces the earlier one. */
        public final Map<String, String> targeting;
        /** Requests: the network extras bundles by adapter class name (e.g. AdMobAdapter's). */
        public final Map<String, Bundle> extras;
        /** Clicks: the clicked asset of a custom-format ad, null for a banner. */
        public final String asset;

        Received(String kind, String adUnitId, Map<String, String> targeting, Map<String, Bundle> extras, String asset) {
            this.kind = kind;
            this.adUnitId = adUnitId;
            this.targeting = targeting;
            this.extras = extras;
            this.asset = asset;
        }

        @Override
        public String toString() {
            return kind + " " + adUnitId + (targeting != null ? " targeting=" + targeting + " extras=" + extras.keySet() : "")
                    + (asset != null ? " asset=" + asset : "");
        }
    }

    private AdService() {
    }

    /** Keeps a request (with its targeting and extras), a click or an impression. */
    public static void receive(String kind, String adUnitId, AdRequest request, String asset) {
        received.add(new Received(kind, adUnitId,
                request != null ? Collections.unmodifiableMap(request.customTargeting) : null,
                request != null ? Collections.unmodifiableMap(request.networkExtras) : null, asset));
    }

    /** The creatives listed for the unit id, in the data file's order; none for an unknown unit. */
    public static List<JSONObject> creatives(String adUnitId) {
        List<JSONObject> creatives = new ArrayList<>();
        try (InputStream in = AdService.class.getResourceAsStream("/ads/creatives.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray(adUnitId);
            for (int i = 0; list != null && i < list.length(); i++) {
                creatives.add(list.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ads/creatives.json can't be read", e);
        }
        return creatives;
    }

    /** The error of a request that no creative answers. */
    public static LoadAdError noFill(String adUnitId) {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show for ad unit " + adUnitId);
    }

    /** An image file of the ad data (ads/&lt;name&gt; on the classpath), copied to the cache as a file URL. */
    public static Uri imageFile(Context context, String name) {
        File file = new File(new File(context.getCacheDir(), "ads"), name);
        file.getParentFile().mkdirs();
        try (InputStream in = AdService.class.getResourceAsStream("/ads/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("ads/" + name + " can't be copied", e);
        }
        return Uri.fromFile(file);
    }

    /** Keeps the click and tells the listener; an ad with a landing page opens it in a browser. */
    public static void click(Context context, String adUnitId, String asset, String clickUrl, AdListener listener) {
        receive(CLICK, adUnitId, null, asset);
        onMainThread(() -> {
            listener.onAdClicked();
            if (clickUrl != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                listener.onAdOpened();
            }
        });
    }

    /** Callbacks of the service reach the app on the main thread. */
    public static void onMainThread(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
