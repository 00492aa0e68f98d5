/*
 * Fills a WebView list cell in one of two ways: brochure content driven by the Sollazo brochure
 * service, or a plain web page loaded from the module or region configuration. bindViewHolder
 * picks the path by whether the module url is empty. The web page path can first check the saved
 * user credentials in a coroutine and send the user to login on failure. Before the page loads it
 * reads an access token, sets cookies from it and appends an app marker to followed links. Both
 * paths swap the WebView for a fallback text when the network is down.
 */
package de.jalderel.areader.webview

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.webkit.WebViewClientCompat
import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.CSjwtDataClass
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DecodeJWT
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.onboarding.util.WebCookieHelper
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity
import de.jalderel.areader.piano.PianoPref
import de.sollazo.weekliwebwidgets.services.WISBrochureService
import dk.velrotor.webview.WebviewModule
import dk.velrotor.webview.WebviewViewHolder
import java.net.MalformedURLException
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CSWebviewModule @Inject constructor() : WebviewModule() {



    private var flavorName: String? = null
    private val checkTitle = CheckModuleTitle()
    private val transformation: TransformationUnitDisplay = TransformationUnitDisplay()
    /**
     * Touch start coordinates; the Sollazo touch listener below writes mStartX and mStartY, not
     * these fields.
     */
    var startX = 0f
    var startY = 0f
    /**
     * Decoded from jwtToken on each handleWebview call; not read again in this class.
     */
    lateinit var  oAuthPianoJWTData: CSjwtDataClass
    /**
     * Set in handleWebview, and it must be set before getPianoAccessToken runs, because that
     * method reads it.
     */
    private lateinit var userPrefs: UserPreferences

    @Inject
    lateinit var tabbarItemFactory: TabBarItemFactory

    /**
     * Assigned in loadSollazoContent to the private "sollazo" preferences file.
     */
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Written in handleWebview; loadUrlIntoWebView reads it, so calling that method before
     * handleWebview throws on the uninitialized property.
     */
    lateinit var jwtToken: String
    @Inject
    lateinit var authenticateManager: AuthenticateManager



    /**
     * Runs on every bind, so all setup below, listeners and WebView settings included, is applied
     * again each time the holder is reused.
     */
    override fun bindViewHolder(holder: WebviewViewHolder, position: Int) {


        flavorName =
            ContextHolder.getInstance().appResources.getString(com.velrotor.reader.R.string.flavor_name)
        // A module with no url is treated as Sollazo brochure content. Any url set routes to the
        // regular webview.
        if (moduleConfiguration.url.isNullOrEmpty()) {
            loadSollazoContent(holder)
        } else {
            handleWebview(holder, position)
        }

    }

    /**
     * Each region lookup below requires a non-null regionConfiguration with a non-empty
     * listOfTitles. Its first title is matched against three title arrays, and each matching index
     * gives the region code from the parallel code array.
     */
    private fun loadSollazoContent(holder: WebviewViewHolder) {
        val appResources: AppResources =
            Application.getVR()

        sharedPreferences = holder.webview.context.getSharedPreferences("sollazo", Context.MODE_PRIVATE)
        checkTitle.check(getModuleConfiguration().moduleTitle, holder.optionalTitle)

        val context: Context = holder.view.getContext()
        imposeCustomTitle(context, holder.optionalTitle)
        imposeCustomTitleColor(holder.optionalTitle)

        holder.webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)

        holder.webview.webChromeClient = WebChromeClient()
        holder.webview.settings.javaScriptEnabled = true
        holder.webview.visibility = View.VISIBLE
        holder.progressBar?.visibility = View.GONE

        // The listener runs on every touch and returns false, so the WebView still scrolls and
        // clicks as usual.
        holder.webview.setOnTouchListener(View.OnTouchListener { v, event ->
            val scrvwParent = v.parent

            holder.webview.isFocusable = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartY = event.y
                    mStartX = event.x
                }

                MotionEvent.ACTION_MOVE -> {
                    // Prevent parent from intercepting
                    holder.webview.requestDisallowInterceptTouchEvent(true)
                    holder.webview.isScrollContainer = true
                    holder.webview.bringToFront()
                    holder.webview.setScrollbarFadingEnabled(true)
                    holder.webview.isVerticalScrollBarEnabled = true
                    holder.webview.isHorizontalScrollBarEnabled = true
                    holder.webview.settings.useWideViewPort = true
                }

                // A cancelled gesture lets the parent intercept again.
                MotionEvent.ACTION_CANCEL -> scrvwParent.requestDisallowInterceptTouchEvent(false)
            }

// Returning true will cause the 'up' motion event to not be propagated.
// If a click event is registered, the view will lose focus and go to an unpredictable state
            false
        })
        holder.webview.setBackgroundColor(Color.TRANSPARENT)

        // Scrollbars stay hidden until the first move event turns them on in the listener above.
        holder.webview.isVerticalScrollBarEnabled = false
        holder.webview.isHorizontalScrollBarEnabled = false
        val brochureService = WISBrochureService.getInstance()

        val slotMainPage = appResources.getString(com.velrotor.reader.R.string.sollazo_slot_main_page)
        val keyMainPage = appResources.getString(com.velrotor.reader.R.string.sollazo_key_main_page)
        val configMainPage =
            appResources.getString(com.velrotor.reader.R.string.sollazo_config_main_page)
        // The main-page attributes become one query pair with config as its key.
        val attributesMainPage = "config=$configMainPage"
        val titlesMainPage =
            appResources.getStringArray(com.velrotor.reader.R.array.sollazo_region_titles_main_page)
        val codesMainPage = appResources.getStringArray(com.velrotor.reader.R.array.sollazo_region_codes_main_page)

        // Starts as "" and stays so when no title matches. If a title appears twice, the later
        // index wins because the loop never breaks.
        var mainPage_page_region: String? = ""
        for (i in titlesMainPage.indices) {
            if (titlesMainPage[i] == regionConfiguration!!.listOfTitles!![0]) {
                mainPage_page_region = codesMainPage[i]
            }
        }

        val slotProspektePage = appResources.getString(com.velrotor.reader.R.string.sollazo_slot_prospekte_page)
        val keyProspektePage = appResources.getString(com.velrotor.reader.R.string.sollazo_key_prospekte_page)
        val configProspektePage =
            appResources.getString(com.velrotor.reader.R.string.sollazo_key_config_prospekte_page)
        val titlesProspektePage =
            appResources.getStringArray(com.velrotor.reader.R.array.sollazo_region_titles_prospekte_page)
        val codesProspektePage =
            appResources.getStringArray(com.velrotor.reader.R.array.sollazo_region_codes_prospekte_page)

        var prospektePage_page_region: String? = ""
        for (i in titlesProspektePage.indices) {
            if (titlesProspektePage[i] == regionConfiguration!!.listOfTitles!![0]) {
                prospektePage_page_region = codesProspektePage[i]
            }
        }

        val slotSpreadView = appResources.getString(com.velrotor.reader.R.string.sollazo_slot_spread_view)
        val keySpreadView = appResources.getString(com.velrotor.reader.R.string.sollazo_key_spread_view)
        val attributesSpreadView =
            appResources.getString(com.velrotor.reader.R.string.sollazo_key_config_spread_view)
        val titlesSpreadView =
            appResources.getStringArray(dk.velrotor.archive.R.array.sollazo_region_titles_spread_view)
        val codesSpreadView = appResources.getStringArray(com.velrotor.reader.R.array.sollazo_region_codes_spread_view)

        var spreadView_page_region: String? = ""
        for (i in titlesSpreadView.indices) {
            if (titlesSpreadView[i] == regionConfiguration!!.listOfTitles!![0]) {
                spreadView_page_region = codesSpreadView[i]
            }
        }


        // Both conditions must hold; without an activity or a network nothing is stored or loaded,
        // and the fallback text is shown.
        val activity = moduleContainer?.activity
        if(activity!= null && NetworksUtility.isNetworkAvailable()) {
            // The spread-view region, attributes and slot are stored under "sollazo" for later use.
            // They are only written when the network is available and an activity exists.
            sharedPreferences.edit().putString("region",spreadView_page_region).apply()
            sharedPreferences.edit().putString("attrFromQueryString","config="+ attributesSpreadView).apply()
            sharedPreferences.edit().putString("attrFromQuerySlotString",slotSpreadView).apply()
            // A module that fills its container gets the kiosk view with embedded=1, no slot and
            // the prospekte region. Any other module gets the widget with the main-page slot,
            // config and region.
            if(moduleConfiguration.fillContainer){
                brochureService.kiosk().activity(activity)
                    .webView(holder.webview)
                    .attrFromQueryString("embedded=1")
                    .slotKey(null)
                    .region(prospektePage_page_region)
                    .execute()
            }else{
                brochureService.widget().activity(activity)
                    .webView(holder.webview)
                    .slotKey(slotMainPage)
                    .attrFromQueryString(attributesMainPage)
                    .region(mainPage_page_region)
                    .execute()
            }

        }else{
            // The swap happens only when the holder has a fallback view; otherwise the empty
            // WebView stays visible.
            if (holder.fallbackTv != null && holder.webview != null) {
                holder.webview.visibility = View.GONE
                holder.fallbackTv.visibility = View.VISIBLE
                if(holder.optionalTitle != null) {
                    holder.optionalTitle.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Prefers the PianoPref token. For example, a null PianoPref token with a stored user
     * "access_token" of "abc" returns "abc". If both are empty or blank, the PianoPref value
     * itself (null or "") comes back.
     */
    private fun  getPianoAccessToken() : String? {

        val pref = PianoPref.instance().accessToken
        val pianoAccessToken = if (pref.isNullOrEmpty()) {
            if (
                userPrefs.getUserDataValue("access_token").isNullOrBlank())  {
                pref
            }
            else {

                userPrefs.getUserDataValue("access_token")
            }
        } else{
            pref
        }
           return  pianoAccessToken
    }


    /**
     * Reads the token before any page work, so both the validated and the direct path load with
     * the same jwtToken.
     */
    private fun handleWebview(holder: WebviewViewHolder, position: Int) {
        val context = holder.webview.context
        checkTitle.check(getModuleConfiguration().moduleTitle, holder.view.findViewById<TextView>(com.velrotor.reader.dfp.R.id.optional_title))

        imposeCustomTitle(holder.view.context, holder.optionalTitle)
        imposeCustomTitleColor(holder.optionalTitle)
        userPrefs = UserPreferences.instance()
        // A null token becomes "", so the cookie step in loadUrlIntoWebView sets no token cookies.
        jwtToken = getPianoAccessToken().orEmpty()

        oAuthPianoJWTData= DecodeJWT.decodeToken(jwtToken)



        // Validation runs asynchronously in the fragment's lifecycle scope, and the early return
        // stops setupAndLoadWebview from running here as well; the coroutine calls it after a
        // successful check.
        if(getModuleConfiguration().validate == true) {
            getFragmentLifecycleScope().launch {
                validateWebviewModule(holder, context)
            }
            return
        }

        setupAndLoadWebview(holder, context)
    }

    private suspend fun validateWebviewModule(holder:WebviewViewHolder, context: Context) {

        try{
            // Only a thrown exception counts as failure here. The returned response is not
            // inspected, so any normal return goes on to load the page. A cancellation (the
            // fragment's view ended) is passed on and opens no login.
            authenticateManager.validateUserWithSavedCredentials(null)
        }catch (e: Exception){
            if (e is CancellationException) throw e
            // On failure the page is never loaded and login opens instead. FLAG_ACTIVITY_NEW_TASK
            // is needed because the WebView's context need not be an Activity.
            val intent = Intent(context, LoginBuyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return
        }
        // Switches to the main thread, so the view changes in setup run on the UI thread whatever
        // thread the validation call resumed on.
        withContext(Dispatchers.Main){
            setupAndLoadWebview(holder, context )
        }

    }

    private fun setupAndLoadWebview(holder: WebviewViewHolder, context: Context) {
        setContextForAppSwitch(holder.view.context)
        checkTitle.check(getModuleConfiguration().moduleTitle, holder.view.findViewById<TextView>(com.velrotor.reader.dfp.R.id.optional_title))
        holder.progressBar?.visibility = View.VISIBLE
        imposeCustomTitle(holder.view.context, holder.optionalTitle)
        imposeCustomTitleColor(holder.optionalTitle)


        holder.webview.webViewClient = WebViewClientCompat()
        imposeCustomTopMargin(holder.view)
        val settings = holder.webview.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // Check if it be placed on tab bar item, if not on tab bar item then check module configuration for custom height
        if (!isInTabbarItem && moduleConfiguration.moduleHeight > 0) {
            holder.view.layoutParams.height = moduleConfiguration.moduleHeight
        }
        // This client replaces the WebViewClientCompat set just above, so only this one handles
        // the first load.
        holder.webview.webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView, url: String) {
                holder.webview.visibility = View.VISIBLE
                holder.progressBar?.visibility = View.GONE
                // After the first page finishes, a new client that only handles navigation
                // replaces this one. Later page loads therefore no longer hide the progress bar or
                // toggle visibility here.
                holder.webview.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        url: String
                    ): Boolean {

                        return getShouldOverrideUrlLoadingHandler(
                            "$url${if (url.contains("?")) "&" else "?"}x-client=app",
                            moduleConfiguration.openInternally
                        )
                    }
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ){
                super.onReceivedError(view, request, error)

                // Errors only hide the spinner; the WebView keeps whatever it shows and no
                // fallback text appears.
                holder.progressBar?.visibility = View.GONE
            }
        }


        val activity = getActivity(holder.webview.context)
        // The custom chrome client is attached only when the view's context resolves to an
        // activity.
        activity?.let {
            holder.webview.webChromeClient = CustomWebChromeClient(it, holder.webview)
        }
        setupWebviewCard(holder.webview)

        // A region webViewUrl wins and is loaded directly, without the cookie setup. Only the
        // module url goes through loadUrlIntoWebView, which requires it to be non-null there.
        val moduleUrl: String? = regionConfiguration?.webViewUrl
        if (moduleUrl == null && NetworksUtility.isNetworkAvailable()) {
            val url = moduleConfiguration.url
            loadUrlIntoWebView(holder.webview, url!!)
        } else if (moduleUrl != null && NetworksUtility.isNetworkAvailable()) {
            holder.webview.loadUrl(moduleUrl)
        }  else {
            // When the network is available but neither branch above ran, nothing is loaded.
            if (!NetworksUtility.isNetworkAvailable()) {
                if (holder.fallbackTv != null && holder.webview != null) {
                    holder.webview.visibility = View.GONE
                    holder.fallbackTv.visibility = View.VISIBLE
                    if(holder.optionalTitle != null) {
                        holder.optionalTitle.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Only the top margin is replaced; left, right and bottom are copied from the current params.
     * If a NumberFormatException is thrown, the layout params stay unchanged.
     */
    private fun imposeCustomTopMargin(view: View) {
        try {
            val margin: Int = transformation.dpToPx(moduleConfiguration.marginAboveTitle)
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                margin,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
            view.layoutParams = params
        } catch (e: NumberFormatException) {
            Logging.debug(this, "Parsing marginAboveTitle error webview module")
        }
    }


    /**
     * Removes every cookie held by the process-wide CookieManager, for all WebViews, and flush
     * writes the removal to storage.
     */
    fun clearCookies(context: Context?) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    override fun loadUrlIntoWebView(webView: WebView, url: String?) {
        val context: Context = webView.context
        var baseUrl: String? = null

        try {
            val urlObj = URL(url)
            baseUrl = urlObj.protocol + "://" + urlObj.host
        } catch (e: MalformedURLException) {
            // A url that does not parse shows a toast and is used whole as the cookie base; the
            // load is still attempted below.
            Toast.makeText(context, dk.velrotor.dfp.R.string.no_network, Toast.LENGTH_LONG).show()
            baseUrl = url
        }

        val settings = webView.settings
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.textZoom = 100

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Cookies are cleared before new ones are set, so token cookies from an earlier user or
        // page do not survive into this load.
        clearCookies(context)
        var baseUrlFinal = baseUrl ?: ""
        if (baseUrlFinal.startsWith("www.")) {
            baseUrlFinal = baseUrlFinal.substring(4, baseUrlFinal.length)
        }
        url?.let { pageUrl ->
            // Token-based cookie setup
            if (!jwtToken.isNullOrBlank()) {
                val cookies = WebCookieHelper.generateCookie(pageUrl, jwtToken)
                cookies?.forEach { cookie ->
                    cookieManager.setCookie(baseUrlFinal, cookie)
                }
            }
            cookieManager.setCookie(
                pageUrl,
                WebCookieHelper.generateSPConsentCookie(pageUrl)
            )
        }
        // A null url skips loading, yet the settings and cookie clearing above have already been
        // applied.
        url?.let {  webView.loadUrl(it) }
    }

     /**
      * Opens the url in WebActivity with an empty title, and the extra lets that screen's WebView
      * handle links itself. The new-task flag allows a non-Activity context to start it.
      */
     fun openInternallyAboMenu( input: String,context: Context) {
        val intent: Intent = WebActivity.createIntent(
            context,
            input,
            ""
        )
        intent.putExtra("com.velrotor.reader.title", "")
        intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }




}
