/*
 * Builds the view for one reader spread that shows an Ad Manager custom-format native ad, and
 * handles its loading, targeting and clicks. createView inflates the view, picks an ad unit
 * through getUnitId, fills request targeting through addKeyValues and starts the load, then
 * returns the still-empty view at once. When the ad arrives, the loaded callback shows an image, a
 * remote HTML page or inline HTML, tried in that order. If none exists, or the load fails, a local
 * REMOVE_SPREAD broadcast carrying the spread asks for that spread to be dropped. Links followed
 * inside the HTML leave the WebView and open in an external app.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Spread;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;

import dk.velrotor.dfp.DFPModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DfpNativeAdHelper {
    private static final String TAG = "DfpNativeAdHelper";
    /**
     * Targeting key sent with every request, holding the current screen orientation as one of the
     * two values below.
     */
    public static final String ORIENTATION_KEY = "orientation";
    public static final String ORIENTATION_VALUE_PORTRAIT = "portrait";
    public static final String ORIENTATION_VALUE_LANDSCAPE = "landscape";
    public static final String CUSTOMER = "customer";
    public static final String ISSUE = "nozmhn_publication";
    /**
     * PUBLICATIONDATE, FOLDERID and CUSTOMER_TYPE are sent only when the flavor_name resource is
     * not "ommain"; in that flavor the OM_ keys below are sent in their place.
     */
    public static final String PUBLICATIONDATE = "nozmhn_pubdate";
    public static final String FOLDERID = "nozmhn_folderID";
    public static final String CUSTOMER_TYPE = "nozmhn_customertype";
    public static final String OM_PUBLICATION_DATE = "pubdate";
    public static final String OM_FOLDER_ID = "folderID";
    public static final String OM_CUSTOMER_TYPE = "om_customertype";

    /**
     * Returns before any ad has loaded; the view is filled in later by the loaded callback, or a
     * removal broadcast is sent for the spread. adListener may be null, and it is called only
     * after some content was placed.
     */
    public FrameLayout createView(Context context, final Spread spread, Catalog catalog, final AdListener adListener) {
        final NativeCustomAdView nativeAdView = (NativeCustomAdView) LayoutInflater.from(context).inflate(R.layout.dfp_native_ad_view,
                null, false);
        final ImageView imageView = nativeAdView.findViewById(R.id.image);

        final WebView webView = nativeAdView.findViewById(R.id.web_view);
        setupWebView(webView);

        // Reports the click to the ad under the asset name chosen at load time, so the click
        // counts against the asset actually shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nativeAdView.performClick(nativeAdView.getAssetName());
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());

        // Returning the detector's result lets a recognised fling consume the touch-up, so a swipe
        // over the image is not also taken as a click; ordinary taps return false and reach the
        // click listener.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        final TextView textView = nativeAdView.findViewById(R.id.text);

        // The template id comes from resources, so only ads of this custom format are requested;
        // the null passed after the listener registers no custom click handler.
        String customTemplateId = Application.getVR().getString(R.string.dfp_custom_template_id);
        AdLoader.Builder adBuilder =
                new AdLoader.Builder(context, getUnitId(spread))
                        .forCustomFormatAd(customTemplateId, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                            @Override
                            public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                                L.d(TAG, "Native custom template ad loaded");

                                nativeAdView.setNativeAd(ad);
                                final boolean isTablet = Screen.isBigScreen();
                                final boolean isLandscape = Screen.isInLandscape();

                                // Asset names are tried from most to least specific. For a phone
                                // in portrait the order is portrait_phone, any_phone, any; the
                                // first with an image URI wins and becomes the click asset name.
                                List<String> prioritizedAssetNames = new ArrayList<>(3);
                                String orientation = isLandscape?ORIENTATION_VALUE_LANDSCAPE:ORIENTATION_VALUE_PORTRAIT;
                                String devicetype = isTablet?"tablet":"phone";
                                prioritizedAssetNames.add(orientation + "_" + devicetype);
                                prioritizedAssetNames.add("any_"+ devicetype);
                                prioritizedAssetNames.add("any");

                                Uri imageUri = null;
                                for (String assetName : prioritizedAssetNames) {
                                    NativeAd.Image image = ad.getImage(assetName);
                                    if (image != null && image.getUri() != null) {
                                        nativeAdView.setAssetName(assetName);
                                        imageUri = image.getUri();
                                        break;
                                    }
                                }

                                // Both texts are read, even when an image is found; a missing one
                                // is null.
                                final String html_url = Objects.toString(ad.getText("html_url"), null);
                                final String html = Objects.toString(ad.getText("html"), null);
                                // Content falls back from image to html_url to html, and an empty
                                // string counts as missing for the two texts.
                                if (imageUri != null) {
                                    webView.setVisibility(View.GONE);
                                    // The application context ties the Glide request to the app's
                                    // lifetime rather than to an activity, and a failed image load
                                    // shows the error drawable instead of a blank view.
                                    Glide.with(Application.getAppContext()).load(imageUri).apply(new RequestOptions().error(R.drawable.ic_error_red)).into(imageView);
                                } else if (!TextUtils.isEmpty(html_url)) {
                                    imageView.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    nativeAdView.setAssetName("html_url");
                                    webView.loadUrl(html_url);
                                }else if (!TextUtils.isEmpty(html)) {
                                    imageView.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    nativeAdView.setAssetName("html");
                                    webView.loadData(html, "text/html", "UTF-8");
                                }else {
                                    // With no usable content the spread is removed through the
                                    // same broadcast the failure callback sends; returning here
                                    // leaves the view without the SUCCESS tag and skips
                                    // adListener.
                                    L.d(TAG, "No image matching orientation and size");
                                    Intent dfpIntent = new Intent();
                                    dfpIntent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                                    dfpIntent.putExtra("spread", spread);
                                    LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(dfpIntent);
                                    return;
                                }

                                // The headline is optional; when it is empty the text view is
                                // hidden so it takes no space.
                                if(!TextUtils.isEmpty(ad.getText("Headline"))) {
                                    textView.setText(ad.getText("Headline"));
                                } else {
                                    textView.setVisibility(View.GONE);
                                }
                                // The SUCCESS tag marks a view whose content was placed; the
                                // failure paths never set it.
                                nativeAdView.setTag("SUCCESS");
                                if (adListener != null)
                                    adListener.onLoaded(ad);
                            }
                        }, null)
                        .withAdListener(getCallback(spread, nativeAdView))
                        .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build());
        AdLoader adLoader = adBuilder.build();

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        addKeyValues(builder, catalog);

        AdManagerAdRequest request = builder.build();
        // loadAd starts an asynchronous request; results arrive later through the two listeners
        // registered on the builder.
        adLoader.loadAd(request);

        return nativeAdView;
    }

    private static void startExternalBrowser(Context context, String url){
        if (url!=null && !url.contains("://")){
            url = "https://"+url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(url)));
        context.startActivity(intent);
    }

    private void setupWebView(WebView webView) {
        // Scale 1 together with a wide viewport makes the page start fully zoomed out, so its
        // whole width fits the view.
        webView.setInitialScale(1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Every navigation the page starts is handed to the external browser and cancelled here by
        // returning true; the initial loadUrl and loadData calls are not routed through this
        // method.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DfpNativeAdHelper.startExternalBrowser(view.getContext(), url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        if (L.isLog()) {
            // This replaces the plain WebChromeClient set above, so with logging on the page's
            // console output goes to the app log; returning true marks each message handled.
            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    L.d(TAG, cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    return true;
                }
            });
        }

        //Make the debug tools available for this webview
        if (L.isLog()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Adds custom targeting from the screen, the catalog and resource arrays; with a null catalog
     * only orientation and the resource pairs are sent.
     */
    protected void addKeyValues(AdManagerAdRequest.Builder builder, Catalog catalog) {
        builder.addCustomTargeting(ORIENTATION_KEY, Screen.isInLandscape() ? ORIENTATION_VALUE_LANDSCAPE : ORIENTATION_VALUE_PORTRAIT);

        if (catalog != null) {
            builder.addCustomTargeting(CUSTOMER, catalog.getCustomer());
            // The key for this entry comes from the dfp_issue resource and its value from
            // getIssueForTitle, which may be an empty string.
            builder.addCustomTargeting(Application.getVR().getString(R.string.dfp_issue), getIssueForTitle(catalog.getCustomer(), catalog.getFolderId()));

            builder.addCustomTargeting(ISSUE, catalog.getCustomer());
            if (Application.getVR().getString(R.string.flavor_name).equals("ommain")) {
                builder.addCustomTargeting(OM_PUBLICATION_DATE, catalog.getPublished());
                builder.addCustomTargeting(OM_FOLDER_ID, catalog.getFolderId());
                builder.addCustomTargeting(OM_CUSTOMER_TYPE, DFPModule.Companion.getNOZCustomerType());
            } else {
                builder.addCustomTargeting(PUBLICATIONDATE, catalog.getPublished());
                builder.addCustomTargeting(FOLDERID, catalog.getFolderId());
                builder.addCustomTargeting(CUSTOMER_TYPE, DFPModule.Companion.getNOZCustomerType());
            }
            builder.addCustomTargeting(ISSUE, MhnTitleIssueMappingKt.convertTitleToIssue(catalog.getCustomer() + "/" + catalog.getFolderId()));
        }

        String[] targetingKeys = Application.getVR().getStringArray(R.array.dfp_targeting_keys);
        String[] targetingValues = Application.getVR().getStringArray(R.array.dfp_targeting_values);

        // Keys and values are paired by index, and keys past the end of the values array are
        // skipped, so 3 keys with 2 values send only the first two pairs.
        for (int i = 0; i < targetingKeys.length; i++) {
            if (i < targetingValues.length) {
                builder.addCustomTargeting(targetingKeys[i], targetingValues[i]);
            }
        }
    }

    /**
     * Looks up customer/folderId in two parallel resource arrays and returns the value at the
     * first matching index, or an empty string if none match. If the combo equals the third title
     * key, the third title value is returned; titleValues must be at least as long as the matched
     * index.
     */
    public String getIssueForTitle(String customer, String folderId) {
        int i = 0;
        String titleFolderIdCombo = customer + "/" + folderId;
        String[] titleKeys = Application.getVR().getStringArray(R.array.dfp_title_keys);
        String[] titleValues = Application.getVR().getStringArray(R.array.dfp_title_values);
        for (String key : titleKeys) {
            if (titleFolderIdCombo.equals(key)) {
                return titleValues[i];
            }
            i++;
        }
        return "";
    }

    /**
     * Chooses an ad unit from parallel resource arrays of unit ids and page numbers. The first
     * page entry equal to the spread's left or right page wins. With pages {3, -1}, a spread with
     * pages 2 and 3 gets the first id, and one whose left page is -2 gets the second. Without a
     * match a random index is used, and with no pages configured the result is an empty string.
     */
    public String getUnitId(Spread spread) {
        String unitIds[] = Application.getVR().getStringArray(R.array.dfp_ads_ids);
        int pages[] = Application.getVR().getIntArray(R.array.dfp_ads_pages);

        for (int i = 0; i < pages.length; i++) {
            // && binds tighter than ||, so the -1 entry matching any left page below -1 is its own
            // alternative.
            if (spread.pages.leftPage == pages[i] || spread.pages.rightPage == pages[i] || spread.pages.leftPage < -1 && pages[i] == -1) {
                return unitIds[i];
            }
        }

        if (pages.length > 0) {
            // Math.random is in [0, 1), so the index stays within 0 to pages.length - 1; unitIds
            // must be at least as long as pages.
            int i = (int)(Math.random() * pages.length);
            return unitIds[i];
        }

        return "";
    }

    /**
     * Reports a fling as handled when it moves more than 120 pixels along an axis at more than 200
     * pixels per second on that axis; all four directions are treated alike.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Right to left
                return true;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Left to right
                return true;
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Bottom to top
                return true;
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Top to Bottom
                return true;
            }
            return false;
        }
    }

    /**
     * Callback for the caller of createView; onLoaded runs after an image or HTML page has been
     * placed and the view tagged.
     */
    public interface AdListener {
        public void onLoaded(NativeCustomFormatAd ad);

        public void onClicked();
    }

    /**
     * Listener for request-level events on the view. Every event is logged, and only a failed load
     * changes state, by disabling the view and broadcasting removal of the spread.
     */
    private com.google.android.gms.ads.AdListener getCallback(final Spread spread, final View view) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                L.d(TAG, "Dfp ad loaded for spread " + spread);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                L.d(TAG, "DFP interstitial couldn't load, removing spread for " + spread);
                // Known error codes get a specific log line; any other code logs the whole error.
                if(error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                } else if(error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                } else if (error.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                } else if (error.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                } else {
                    L.w(TAG, "Error. Reason: " + error);
                }

                // A disabled view is no longer handed out by DfpAdProvider.
                view.setEnabled(false);
                removeSpread();
            }

            @Override
            public void onAdOpened() {
                L.d(TAG, "Dfp ad opened for spread " + spread);
            }

            @Override
            public void onAdClosed() {
                L.d(TAG, "Dfp ad closed for spread " + spread);
            }

            // Sends a local broadcast with the spread as an extra, the same action the loaded
            // callback sends when no content matches; only receivers registered with
            // LocalBroadcastManager for that action get it.
            private void removeSpread() {
                Intent intent = new Intent();
                intent.setAction("com.velrotor.reader.action.REMOVE_SPREAD");
                intent.putExtra("spread", spread);
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        };
    }
}
