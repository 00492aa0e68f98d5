package de.sollazo.weekliwebwidgets.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the brochure widget SDK's product services, which can't be had here. Documents
 * stored on the device for offline reading are files in the app's files dir:
 * wis/&lt;product type value&gt;/&lt;identifier&gt;.html.
 */
public final class WISProductServices {
    private WISProductServices() {
    }

    /** The stored documents of the product type: the identifier to the document's File. */
    public static HashMap<Integer, Object> getProductDocument(Context context, WISDefinitions.ProductType type) {
        HashMap<Integer, Object> documents = new HashMap<>();
        File[] files = new File(context.getFilesDir(), "wis/" + type.getValue()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().matches("\\d+\\.html")) {
                    documents.put(Integer.parseInt(file.getName().substring(0, file.getName().length() - 5)), file);
                }
            }
        }
        return documents;
    }

    /** Loads the stored document into the web view. */
    static void documentWebView(Activity activity, WebView webView, WISDefinitions.ProductType type, int identifier) {
        File document = new File(activity.getFilesDir(), "wis/" + type.getValue() + "/" + identifier + ".html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(document).toString());
    }
}
