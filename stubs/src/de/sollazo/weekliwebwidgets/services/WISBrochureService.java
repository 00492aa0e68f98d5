package de.sollazo.weekliwebwidgets.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.sollazo.weekliwebwidgets.R;
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity;
import de.sollazo.weekliwebwidgets.download.WISDocumentBrowserConf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the brochure widget SDK's brochure service, which can't be had here. widget() and
 * kiosk() build the brochure page URL from the resource brochure_base_url:
 * &lt;base&gt;widget or &lt;base&gt;kiosk, with the query slot=&lt;slot key&gt;, the attributes
 * (already in query form, e.g. "config=x") and region=&lt;region&gt;, each left out when null or
 * empty; execute() loads it into the web view with JavaScript on, and a brochure tapped on the page
 * (a link to &lt;base&gt;brochure/&lt;id&gt;) opens in WISWebDocumentActivity. documentWebView
 * shows a brochure stored on the device.
 */
public final class WISBrochureService {
    private static final WISBrochureService INSTANCE = new WISBrochureService();

    private WISBrochureService() {
    }

    public static WISBrochureService getInstance() {
        return INSTANCE;
    }

    /** Loads the stored brochure with that identifier into the web view. */
    public void documentWebView(Activity activity, WebView webView, int identifier) {
        WISProductServices.documentWebView(activity, webView, WISDefinitions.ProductType.WISProductTypeBrochure, identifier);
    }

    /** The brochure widget of a page slot. */
    public PageBuilder widget() {
        return new PageBuilder("widget");
    }

    /** The full brochure kiosk. */
    public PageBuilder kiosk() {
        return new PageBuilder("kiosk");
    }

    public static final class PageBuilder {
        private final String page;
        private Activity activity;
        private WebView webView;
        private String attrFromQueryString;
        private String slotKey;
        private String region;

        private PageBuilder(String page) {
            this.page = page;
        }

        public PageBuilder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PageBuilder webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public PageBuilder attrFromQueryString(String attributes) {
            attrFromQueryString = attributes;
            return this;
        }

        public PageBuilder slotKey(String slotKey) {
            this.slotKey = slotKey;
            return this;
        }

        public PageBuilder region(String region) {
            this.region = region;
            return this;
        }

        public void execute() {
            List<String> query = new ArrayList<>();
            if (!TextUtils.isEmpty(slotKey)) {
                query.add("slot=" + Uri.encode(slotKey));
            }
            if (!TextUtils.isEmpty(attrFromQueryString)) {
                query.add(attrFromQueryString);
            }
            if (!TextUtils.isEmpty(region)) {
                query.add("region=" + Uri.encode(region));
            }
            String url = activity.getString(R.string.brochure_base_url) + page
                    + (query.isEmpty() ? "" : "?" + TextUtils.join("&", query));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    List<String> path = request.getUrl().getPathSegments();
                    if (path.size() < 2 || !"brochure".equals(path.get(path.size() - 2))) {
                        return false;
                    }
                    // A stored copy of the brochure is preferred; otherwise the viewer loads it.
                    WISDocumentBrowserConf conf = new WISDocumentBrowserConf();
                    conf.setLoadOfflineDocumentOnOpenDocumentViewer(true);
                    activity.startActivity(new Intent(activity, WISWebDocumentActivity.class)
                            .putExtra(WISWebDocumentActivity.BROCHURE_URL_TAG, request.getUrl().toString())
                            .putExtra(WISWebDocumentActivity.IDENTIFIER_TAG, Integer.parseInt(path.get(path.size() - 1)))
                            .putExtra(WISWebDocumentActivity.PRODUCT_TYPE_TAG, WISDefinitions.ProductType.WISProductTypeBrochure.getValue())
                            .putExtra(WISWebDocumentActivity.DOCUMENT_BROWSER_CONF_TAG, conf));
                    return true;
                }
            });
            webView.loadUrl(url);
        }
    }
}
