package dk.velrotor.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import com.velrotor.reader.ui.WebActivity

/**
 * Base of the app's web page module (the app binds the page itself): the module's web view, its
 * settings and title, and links the page opens, which go to the web activity or the external
 * browser, as the configuration's openInternally says.
 */
abstract class WebviewModule : VLModule<WebviewViewHolder, WebviewModuleConfiguration>() {

    override var viewType: Int = 1

    /** Where the last touch on the web view went down. */
    var mStartX = 0f
    var mStartY = 0f

    private val moduleTransformation = TransformationUnitDisplay()

    /** The context links and other apps are opened from. */
    private var appSwitchContext: Context? = null

    /** A web page has no content to wait for, so the module shows at once. */
    override suspend fun initialize() {
        contentReady()
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): WebviewViewHolder {
        val view = layoutInflater.inflate(R.layout.webview_module_item, parent, false)
        val holder = WebviewViewHolder(view)
        // A module that is the whole content of its tab fills it with its web view.
        if (isInTabbarItem) {
            // The cast only works while the web view's parent is a LinearLayout. Height 0 with
            // weight 1 gives the web view whatever space the title and the other children leave.
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            (holder.webview.layoutParams as LinearLayout.LayoutParams).apply {
                height = 0
                weight = 1f
            }
        }
        return holder
    }

    override fun onAttach(holder: WebviewViewHolder) {
        // The web view resumes and pauses with the module's attachment, so a detached module's
        // page stops what WebView can pause, such as animations.
        holder.webview.onResume()
    }

    override fun onDeAttach(holder: WebviewViewHolder) {
        holder.webview.onPause()
    }

    /** Loads the module's url, with whatever the app's page needs (cookies). */
    abstract fun loadUrlIntoWebView(webView: WebView, url: String?)

    /** Applies the configured cache, layer and script settings before anything loads. */
    fun setupWebviewCard(webView: WebView) {
        val settings = webView.settings
        // Scripts and DOM storage are always on. Only the cache mode, layer type and height follow
        // the configuration.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // With disableCache every load goes to the network. Otherwise the usual HTTP cache rules
        // apply.
        settings.cacheMode = if (moduleConfiguration.disableCache) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        webView.setLayerType(
            if (moduleConfiguration.hardwareAccelerated) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE,
            null
        )
        if (moduleConfiguration.wrapContent) {
            // The layout params are null until the view has a parent or is given params. In that
            // case wrapContent is skipped.
            webView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun setContextForAppSwitch(context: Context) {
        appSwitchContext = context
    }

    /**
     * Opens a link the page navigates to and returns true, so the module's web view stays on its
     * page: a web link in the web activity when openInternally, any other link (and any link when
     * not) by the app that handles it, e.g. the browser.
     */
    fun getShouldOverrideUrlLoadingHandler(url: String, openInternally: Boolean): Boolean {
        // A context set through setContextForAppSwitch wins. Without one, the app-wide context
        // from ContextHolder is used.
        val context = appSwitchContext ?: ContextHolder.instance.context
        // Only urls starting with "http" (https included) can open internally. mailto:, tel: and
        // other schemes always go to an outside app.
        val intent = if (openInternally && url.startsWith("http")) {
            // A null module title becomes an empty title.
            WebActivity.createIntent(context, url, moduleConfiguration.moduleTitle ?: "")
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws. The assignment replaces any flags the intent
        // already had.
        if (getActivity(context) == null) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        return true
    }

    /** The activity behind a (possibly wrapped) context, or null. */
    fun getActivity(context: Context): Activity? {
        var current: Context? = context
        // The Activity check comes before unwrapping because an Activity is itself a
        // ContextWrapper. The walk ends at the first context that is not a wrapper.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    /** Size, font and left/bottom margins of the title from the configuration; an empty title is left alone. */
    protected fun imposeCustomTitle(context: Context, title: TextView?) {
        if (title == null || title.text.isNullOrEmpty()) return
        try {
            // The configured size is taken in sp, the unit TextView.setTextSize(float) uses.
            title.textSize = moduleConfiguration.moduleTitleSize.toFloat()
            // An empty font name keeps the layout's font.
            if (moduleConfiguration.moduleTitleFont.isNotEmpty()) {
                LocalFonts().obtain(context, moduleConfiguration.moduleTitleFont, title)
            }
            // The cast throws if the title's params carry no margins. Like any failure here, that
            // is only logged, and the size and font already set stay applied.
            val params = title.layoutParams as ViewGroup.MarginLayoutParams
            // Top and right keep the layout's margins. Left and bottom are converted from dp to
            // pixels.
            params.setMargins(
                moduleTransformation.dpToPx(moduleConfiguration.leftMargin),
                params.topMargin,
                params.rightMargin,
                moduleTransformation.dpToPx(moduleConfiguration.marginBelowTitle)
            )
            // Setting the params again makes the title request a new layout with the new margins.
            title.layoutParams = params
        } catch (e: Exception) {
            Logging.debug(this, "Parsing custom title error webview module")
        }
    }

    protected fun imposeCustomTitleColor(title: TextView?) {
        try {
            // parseColor throws on an empty or malformed string, so the title then keeps its
            // current color. A null title is skipped.
            title?.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
        } catch (e: Exception) {
            Logging.debug(this, "Parsing error custom title color webview module")
        }
    }
}
