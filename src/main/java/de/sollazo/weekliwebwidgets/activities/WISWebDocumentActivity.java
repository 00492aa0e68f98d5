/*
 * Shows one brochure or publication in the wvBrochureView WebView. onCreate takes the URL,
 * identifier, product type and browser configuration from the launching Intent on first creation,
 * or from the saved state bundle after recreation. onSaveInstanceState writes them back under the
 * same keys. When the configuration enables offline loading and the product document map holds the
 * identifier, the matching brochure or publication service renders the stored copy. Otherwise
 * WISWebDocumentBrowser loads the URL.
 */
package de.sollazo.weekliwebwidgets.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import de.sollazo.weekliwebwidgets.R;
import de.sollazo.weekliwebwidgets.download.WISDocumentBrowserConf;
import de.sollazo.weekliwebwidgets.services.WISBrochureService;
import de.sollazo.weekliwebwidgets.services.WISDefinitions;
import de.sollazo.weekliwebwidgets.services.WISProductServices;
import de.sollazo.weekliwebwidgets.services.WISPublicationService;
import de.sollazo.weekliwebwidgets.webViews.WISWebDocumentBrowser;

import java.util.HashMap;

public class WISWebDocumentActivity extends AppCompatActivity {
    /**
     * These keys name both the Intent extras and the saved state entries, so the two reading paths
     * stay in step.
     */
    public static final String BROCHURE_URL_TAG = "brochureUrlTag";
    public static final String IDENTIFIER_TAG = "identifierTag";
    public static final String PRODUCT_TYPE_TAG = "productTypeTag";
    public static final String DOCUMENT_BROWSER_CONF_TAG = "documentBrowserConf";

    private String url;
    private int identifier;
    private int productType;
    private WISDocumentBrowserConf documentConf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() returns null when the theme provides no action bar, hence the
        // check.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.activity_brochure_view);

        if (savedInstanceState == null) {            // first init
            url = getIntent().getStringExtra(BROCHURE_URL_TAG);
            // Missing int extras fall back to 0, while a missing url or documentConf becomes null.
            identifier = getIntent().getIntExtra(IDENTIFIER_TAG, 0);
            productType = getIntent().getIntExtra(PRODUCT_TYPE_TAG, 0);
            documentConf = getIntent().getParcelableExtra(DOCUMENT_BROWSER_CONF_TAG);
        } else {                                    // read state
            url = savedInstanceState.getString(BROCHURE_URL_TAG);
            identifier = savedInstanceState.getInt(IDENTIFIER_TAG);
            productType = savedInstanceState.getInt(PRODUCT_TYPE_TAG);
            documentConf = savedInstanceState.getParcelable(DOCUMENT_BROWSER_CONF_TAG);
        }

        HashMap<Integer, Object> productDocument = WISProductServices.getProductDocument(this
                ,WISDefinitions.ProductType.fromInt(productType));
        // A null configuration counts as offline loading disabled.
        boolean loadOfflineDocument = documentConf != null && documentConf.isLoadOfflineDocumentOnOpenDocumentViewer();

        // Both conditions must hold for the offline path. For example, identifier 7 present in the
        // map with the flag false still goes to the online browser, which receives documentConf
        // even when it is null.
        if (productDocument.containsKey(identifier) && loadOfflineDocument){
            switch (WISDefinitions.ProductType.fromInt(productType)) {
                case WISProductTypeBrochure:
                    WISBrochureService.getInstance().documentWebView(this, (WebView) findViewById(R.id.wvBrochureView)
                            ,identifier);
                    break;
                case WISProductTypePublication:
                    WISPublicationService.getInstance().documentWebView(this, (WebView) findViewById(R.id.wvBrochureView)
                            ,identifier);
                    break;
            }
        }
        else
            WISWebDocumentBrowser.getInstance().activity(this)
                    .webView((WebView) findViewById(R.id.wvBrochureView))
                    .documentBrowserConf(documentConf).url(url).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // A null url is left out; on restore getString then yields null, matching the value it
        // had.
        if (url != null)
            outState.putString(BROCHURE_URL_TAG, url);
        outState.putInt(IDENTIFIER_TAG, identifier);
        outState.putInt(PRODUCT_TYPE_TAG, productType);
        if (documentConf != null)
            outState.putParcelable(DOCUMENT_BROWSER_CONF_TAG,documentConf);
        super.onSaveInstanceState(outState);
    }
}
