package de.sollazo.weekliwebwidgets.webViews;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.sollazo.weekliwebwidgets.download.WISDocumentBrowserConf;

/**
 * Stand-in for the brochure widget SDK's document browser, which can't be had here. start() loads
 * the document URL into the web view with JavaScript on and keeps its links inside it; the page's
 * title becomes the activity's title, and when the page can't be loaded the conf's
 * webContentFailedText is shown instead. The conf's download bar values concern downloading a
 * document, which this browser doesn't offer. The conf and the URL may be null.
 */
public final class WISWebDocumentBrowser {
    private Activity activity;
    private WebView webView;
    private WISDocumentBrowserConf documentBrowserConf;
    private String url;

    private WISWebDocumentBrowser() {
    }

    /** A new browser to set up and start. */
    public static WISWebDocumentBrowser getInstance() {
        return new WISWebDocumentBrowser();
    }

    public WISWebDocumentBrowser activity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WISWebDocumentBrowser webView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public WISWebDocumentBrowser documentBrowserConf(WISDocumentBrowserConf conf) {
        documentBrowserConf = conf;
        return this;
    }

    public WISWebDocumentBrowser url(String url) {
        this.url = url;
        return this;
    }

    public void start() {
        final Activity activity = this.activity;
        final WISDocumentBrowserConf conf = documentBrowserConf;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (!TextUtils.isEmpty(view.getTitle())) {
                    activity.setTitle(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && conf != null && conf.getWebContentFailedText() != null) {
                    view.loadDataWithBaseURL(null, TextUtils.htmlEncode(conf.getWebContentFailedText()), "text/html", "UTF-8", null);
                }
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
