/*
 * Shows one web page in a WebView under a toolbar whose back arrow closes the screen. The URL,
 * title and link handling come from intent extras. createIntent sets only the URL and title, so
 * EXTRA_HANDLES_LINKS falls back to false. In that case every link the user follows is handed to
 * another app through ACTION_VIEW. When no title extra is given, the page's own title fills the
 * toolbar once loading finishes.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.velrotor.reader.R

/**
 * Shows a web page inside the app. Links stay in the page when the caller says the page handles
 * them; otherwise they open in the browser.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val toolbar = findViewById<MaterialToolbar>(R.id.web_toolbar)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        toolbar.setNavigationIcon(dk.velrotor.dfp.R.drawable.ic_menu_up)
        toolbar.setNavigationOnClickListener { finish() }

        val handlesLinks = intent.getBooleanExtra(EXTRA_HANDLES_LINKS, false)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets the WebView load the link itself, keeping the user in this
                // screen.
                if (handlesLinks) return false
                startActivity(Intent(Intent.ACTION_VIEW, request.url))
                // Returning true cancels the WebView's own load, so the current page stays while
                // the other app opens the link.
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Without a title of its own the screen shows the page's title.
                if (toolbar.title.isNullOrEmpty()) toolbar.title = view.title
            }
        }
        // Without a URL extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "com.velrotor.reader.url"
        const val EXTRA_TITLE = "com.velrotor.reader.title"
        const val EXTRA_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links"

        /**
         * Leaves EXTRA_HANDLES_LINKS unset, so pages opened this way send their links out.
         */
        fun createIntent(context: Context, url: String, title: String): Intent =
            Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
