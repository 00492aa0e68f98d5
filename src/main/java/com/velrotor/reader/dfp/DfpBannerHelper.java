/*
 * Builds a Google Ad Manager banner view for one spread of a catalog and starts loading it at
 * once. createView gives the view a fixed list of sizes plus one scaled to the screen, chooses an
 * ad unit id with getUnitId, and adds targeting through addKeyValues before calling loadAd. The
 * listener from getCallback reports back only through the view itself and a local broadcast: a
 * loaded ad sets the view's tag to "SUCCESS", and a failed one disables the view and broadcasts a
 * REMOVE_SPREAD intent carrying the spread.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import java.util.ArrayList;
import java.util.List;

public class DfpBannerHelper {
    private static final String TAG = "DfpBannerHelper";
    public static final String FOLDERID = "nozmhn_folderID";
    public static final String PUBLICATIONDATE = "nozmhn_pubdate";
    public static final String CUSTOMER = "customer";
    public static final String ORIENTATION_KEY = "orientation";
    public static final String ORIENTATION_VALUE_LANDSCAPE = "landscape";
    public static final String ORIENTATION_VALUE_PORTRAIT = "portrait";

    public AdManagerAdView createView(Context context, Spread spread, Catalog catalog) {
        // The context argument is not used; the view is always bound to the application context.
        AdManagerAdView adView = new AdManagerAdView(Application.getAppContext());
        adView.setAdListener(getCallback(spread, adView));

        float density = Application.getVR().getDisplayMetrics().density;
        // Casting to int truncates, so the dp width and height round down.
        int width = (int) (Application.getVR().getDisplayMetrics().widthPixels / density);
        int height = (int) (Application.getVR().getDisplayMetrics().heightPixels / density);

        //add extra sizes if there is a need
        List<AdSize> adSizes = new ArrayList<>();
        adSizes.add(AdSize.FLUID);
        adSizes.add(AdSize.SMART_BANNER);
        adSizes.add(AdSize.BANNER);
        adSizes.add(AdSize.FULL_BANNER);
        adSizes.add(AdSize.LARGE_BANNER);
        adSizes.add(new AdSize(1024, 768));
        adSizes.add(new AdSize(768, 1024));
        adSizes.add(new AdSize(300, 600));
        adSizes.add(new AdSize(480, 320));
        adSizes.add(new AdSize(300, 250));
        adSizes.add(new AdSize(1,1));
        // Derived from the current display in dp, e.g. 1080x1920 pixels at density 3 give a 180x320 slot.
        adSizes.add(new AdSize(width/2, height/2)); // half of the current screen size

        // The array passed to setAdSizes keeps the order of the list.
        adView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
        adView.setAdUnitId(getUnitId(spread));

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Targeting must be added to the builder before build(), because the request is fixed once
        // built.
        addKeyValues(builder, catalog);
        AdManagerAdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Add key values to improve targeting
     */
    protected void addKeyValues(AdManagerAdRequest.Builder builder, Catalog catalog) {
        // Orientation is added even when the catalog is null; the catalog-based keys below are
        // skipped in that case.
        builder.addCustomTargeting(ORIENTATION_KEY, Screen.isInLandscape() ? ORIENTATION_VALUE_LANDSCAPE : ORIENTATION_VALUE_PORTRAIT);
        if (catalog != null) {
            builder.addCustomTargeting(PUBLICATIONDATE, catalog.getPublished());
            builder.addCustomTargeting(FOLDERID, catalog.getFolderId());
            builder.addCustomTargeting(CUSTOMER, catalog.getCustomer());
            String dfp_issue = Application.getVR().getString(R.string.dfp_issue);
            // The targeting key for the issue comes from a string resource, and its value is empty
            // when getIssueForTitle finds no match.
            builder.addCustomTargeting(dfp_issue, getIssueForTitle(catalog.getCustomer(), catalog.getFolderId()));
        }
    }

    public String getIssueForTitle(String customer, String folderId){
        // The lookup key joins customer and folder with a slash, e.g. customer "c" and folder "7"
        // give "c/7".
        String key = customer + "/" + folderId;
        String[] keys = Application.getVR().getStringArray(R.array.dfp_title_keys);
        String[] values = Application.getVR().getStringArray(R.array.dfp_title_values);
        int index = 0;
        for (String entry : keys) {
            // Keys and values are parallel arrays: the first matching key returns the value at the
            // same index, so values must be at least as long as keys up to that match.
            if (key.equals(entry)){
                return values[index];
            }
            index++;
        }
        return "";
    }

    public String getUnitId(Spread spread) {
        String[] ids = Application.getVR().getStringArray(R.array.dfp_ads_ids);
        int[] pages = Application.getVR().getIntArray(R.array.dfp_ads_pages);

        // ids and pages are parallel arrays, and the first page entry that matches wins. For
        // example, pages {3, -1} with a spread whose pages are 2 and 3 return ids[0]. An entry of
        // -1 matches any spread whose left page is below -1.
        for (int i = 0; i < pages.length; i++) {
            if (spread.pages.leftPage == pages[i] || spread.pages.rightPage == pages[i]
                    || (spread.pages.leftPage < -1 && pages[i] == -1)) {
                return ids[i];
            }
        }

        // With no match, any id is picked at random. For example, pages {3, -1} with a spread on
        // pages 4 and 5 return ids[0] or ids[1]. An empty pages array returns "".
        if(pages.length > 0){
            return ids[(int) (Math.random() * pages.length)];
        }
        return "";
    }


    /**
     * Callback to handle ad related events.
     */
    private AdListener getCallback(final Spread spread, final AdManagerAdView adManagerAdView) {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                L.d(TAG, "Dfp ad closed for spread " + spread);
            }

            /**
             * Called when an ad cannot be loaded.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                L.d(TAG, "DFP interstitial couldn't load, removing spread for " + spread);
                L.w(TAG, "Error. Reason: " + error);
                // A disabled view stays marked as failed for any code that checks isEnabled before
                // using it.
                adManagerAdView.setEnabled(false);
                removeSpread();
            }

            /**
             * Called when the ad is opened.
             */
            @Override
            public void onAdOpened() {
                L.d(TAG, "Dfp ad opened for spread " + spread);
            }

            /**
             * Called when an ad is received and loaded.
             */
            @Override
            public void onAdLoaded() {
                L.d(TAG, "Dfp ad loaded for spread " + spread);
                // The tag is the only record of a successful load that holders of the view can
                // read later.
                adManagerAdView.setTag("SUCCESS");
            }

            private void removeSpread() {
                Intent intent = new Intent();
                // The intent goes through LocalBroadcastManager, so it reaches receivers in this
                // process only.
                intent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                intent.putExtra("spread", spread);
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        };
    }
}
