package de.jalderel.areader.webview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.velrotor.reader.base.utils.Logging

/**
 * Lets a page show content full screen (e.g. a video) over the activity in place of the web view,
 * and logs the page's console messages.
 */
class CustomWebChromeClient(private val activity: Activity, private val webView: WebView) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one view can be full screen; a second one is refused at once.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        // Kept so onHideCustomView can remove the view and tell the page it was hidden.
        customView = view
        customViewCallback = callback
        (activity.window.decorView as ViewGroup).addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The web view is hidden while the full-screen view covers the window.
        webView.visibility = View.GONE
    }

    override fun onHideCustomView() {
        // With nothing shown, a hide call does nothing.
        val view = customView ?: return
        (activity.window.decorView as ViewGroup).removeView(view)
        customView = null
        webView.visibility = View.VISIBLE
        // The page is told only after the web view is back. The callback is then cleared so the
        // next show starts fresh.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logging.debug(this, "${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        // Returning true marks the message handled, so the web view does not log it as well.
        return true
    }
}
