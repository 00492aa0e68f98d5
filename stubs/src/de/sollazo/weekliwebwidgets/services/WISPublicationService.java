package de.sollazo.weekliwebwidgets.services;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Stand-in for the brochure widget SDK's publication service, which can't be had here: shows a
 * publication stored on the device.
 */
public final class WISPublicationService {
    private static final WISPublicationService INSTANCE = new WISPublicationService();

    private WISPublicationService() {
    }

    public static WISPublicationService getInstance() {
        return INSTANCE;
    }

    /** Loads the stored publication with that identifier into the web view. */
    public void documentWebView(Activity activity, WebView webView, int identifier) {
        WISProductServices.documentWebView(activity, webView, WISDefinitions.ProductType.WISProductTypePublication, identifier);
    }
}
