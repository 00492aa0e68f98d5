/*
 * Opens front pages built from webview module configurations and checks what each row loads,
 * stores and starts. Rows are found through FrontPage, and the loaded URL is read from each
 * WebView's shadow. The tests cover the brochure widget, link handling, cookies, regions, the
 * kiosk row, validation before loading and the offline fallback. Validation and region loading
 * work with the StandIn server, and some tests set the stored Piano token or sign in first.
 */
package de.jalderel.areader.webview

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.view.View
import android.webkit.CookieManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.Application
import com.velrotor.reader.base.R
import com.velrotor.reader.base.modules.FrontPage
import com.velrotor.reader.base.modules.holderAt
import com.velrotor.reader.onboarding.util.WebCookieHelper
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.ui.LoginBuyActivity
import de.jalderel.areader.piano.PianoPref
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity
import dk.velrotor.webview.WebviewViewHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class CSWebviewModuleTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The page the default front page loads. Several tests use it as the configured url.
     */
    private val article = "${StandIn.BASE_URL}/rss/articles/weihnachtsmarkt.html"

    /**
     * Null when the WebView was never asked to load anything.
     */
    private fun url(holder: WebviewViewHolder) = shadowOf(holder.webview).lastLoadedUrl

    @Test
    fun frontPageLoadsBrochureWidgetAndPageWithTokenAndConsentCookies() {
        // Set before the front page opens so that the page's cookies can carry it as __utp.
        val token = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJQTkkxMDAxIn0.c2ln"
        PianoPref.instance().accessToken = token
        // The default front page has two webview rows: the brochure widget first, then the article
        // page.
        val (widget, page) = FrontPage.rows<WebviewViewHolder>(FrontPage.open(), 2)

        assertEquals("${StandIn.BASE_URL}/sollazo/widget?slot=mhn-slot-main&config=mhn_main&region=nord", url(widget))
        // The widget also stores its region and the spread values from its configuration in the
        // "sollazo" preferences.
        val sollazo = app.getSharedPreferences("sollazo", Context.MODE_PRIVATE)
        assertEquals("nord", sollazo.getString("region", null))
        assertEquals("config=mhn_spread", sollazo.getString("attrFromQueryString", null))
        assertEquals("mhn-slot-spread", sollazo.getString("attrFromQuerySlotString", null))
        // A brochure tapped in the widget opens in the brochure viewer.
        val brochure = "${StandIn.BASE_URL}/sollazo/brochure/501"
        // A main-frame GET with a user gesture, as a real tap on a brochure link would send.
        val tap = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(brochure)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true keeps the widget from loading the link itself. The brochure viewer gets
        // the URL and 501, the URL's last segment, as its identifier.
        assertTrue(widget.webview.webViewClient.shouldOverrideUrlLoading(widget.webview, tap))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(WISWebDocumentActivity::class.java.name, opened.component?.className)
        assertEquals(brochure, opened.getStringExtra(WISWebDocumentActivity.BROCHURE_URL_TAG))
        assertEquals(501, opened.getIntExtra(WISWebDocumentActivity.IDENTIFIER_TAG, 0))

        assertEquals(article, url(page))
        // A link tapped on the page keeps its own query; the app's parameter is added to it.
        page.webview.webViewClient.onPageFinished(page.webview, article)
        page.webview.webViewClient.shouldOverrideUrlLoading(page.webview, "$article?id=7")
        // Because the link already has ?id=7, the app parameter is joined with & and not ?.
        assertEquals(Uri.parse("$article?id=7&x-client=app"), shadowOf(app).nextStartedActivity.data)
        val cookies = CookieManager.getInstance().getCookie(article)
        assertTrue(cookies, cookies.contains("__utp=$token"))
        assertTrue(cookies, cookies.contains("authId=mhn_epaper_"))
        // Exactly three cookies are set, compared by the name before each '='.
        assertEquals(setOf("Environment", "__utp", "authId"), cookies.split(";").map { it.trim().substringBefore("=") }.toSet())
    }

    @Test
    fun tokenCookiesTakeTheSiteDomainOfTheHost() {
        // Both the bare host and the www host give cookies for the domain .example.org.
        for (url in listOf("https://example.org/a", "https://www.example.org/a")) {
            assertTrue(WebCookieHelper.generateCookie(url, "t").all { it.contains("domain=.example.org ;") })
        }
    }

    @Test
    fun regionUrlLoadsPlainlyAndFillContainerLoadsKioskOfRegion() {
        // A host of its own: other front pages set cookies for BASE_URL, and their late work can reach this test.
        val regionUrl = "http://localhost:${StandIn.PORT}/rss/articles/derby.html"
        val region = RegionItemConfiguration("sued", "Süd", listOfTitles = listOf("kreisbote/1002"), webViewUrl = regionUrl)
        // Three modules: a plain page; the same page with a null hardwareAccelerated; and a
        // fillContainer row. The region's webViewUrl is expected to replace the first module's
        // url.
        val tab = FrontPage.tab(
            mapOf("type" to "VLModuleWebView", "url" to article),
            mapOf("type" to "VLModuleWebView", "url" to article, "hardwareAccelerated" to null),
            mapOf("type" to "VLModuleWebView", "fillContainer" to true),
            region = listOf(region)
        )
        val activity = FrontPage.open(tab)
        val (page, kiosk) = FrontPage.rows<WebviewViewHolder>(activity, 2)
        // The module that sets a non-null setting to null is refused, as its adapter refuses it.
        val list = activity.findViewById<RecyclerView>(R.id.module_container_rv)
        // Only two rows may appear. waitUntil(500) must throw IllegalStateException because the
        // item count never exceeds 2.
        assertThrows(IllegalStateException::class.java) { StandIn.waitUntil(500) { list.adapter!!.itemCount > 2 } }

        assertEquals(regionUrl, url(page))
        // The region URL gets no cookies, unlike the article in the first test.
        assertNull(CookieManager.getInstance().getCookie(regionUrl))
        // The fillContainer row loads the kiosk with the region's id.
        assertEquals("${StandIn.BASE_URL}/sollazo/kiosk?embedded=1&region=sued", url(kiosk))
    }

    @Test
    fun failedValidationOpensLoginInsteadOfPage() {
        // With validate set, the page loads only after validation succeeds.
        val tab = FrontPage.tab(mapOf("type" to "VLModuleWebView", "url" to article, "validate" to true))
        val page = FrontPage.rows<WebviewViewHolder>(FrontPage.open(tab)).single()

        lateinit var started: android.content.Intent
        // Polls until some activity starts and keeps that intent, since the login screen opens
        // asynchronously.
        StandIn.waitUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginBuyActivity::class.java.name, started.component?.className)
        // The page was never loaded.
        assertNull(url(page))
    }

    @Test
    fun validationEndedWithItsViewOpensNoLogin() {
        StandIn.ensureRunning()
        runBlocking { (app as Application).authenticateManager.validateUser("leser@example.org", "lesen123", null, null, null) }
        val activity = FrontPage.open(FrontPage.tab(mapOf("type" to "VLModuleWebView", "url" to article, "validate" to true)))
        FrontPage.rows<WebviewViewHolder>(activity)
        // The row bound anew starts a validation; the container's view ends while it is under way.
        val list = activity.findViewById<RecyclerView>(R.id.module_container_rv)
        // Rebinding row 0 starts a new validation. The fragment is removed before it ends.
        list.adapter!!.notifyItemChanged(0)
        list.holderAt(0)
        activity.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        shadowOf(Looper.getMainLooper()).idle()
        // After the looper runs, no login screen may start, because the view that asked for
        // validation is gone.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun offlineShowsFallbackText() {
        // With no active network, both rows hide the WebView and show the fallback text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val rows = FrontPage.rows<WebviewViewHolder>(FrontPage.open(), 2)

        rows.forEach {
            assertEquals(View.GONE, it.webview.visibility)
            assertEquals(View.VISIBLE, it.fallbackTv!!.visibility)
            assertNull(url(it))
        }
        // Offline, the widget stores no region.
        assertNull(app.getSharedPreferences("sollazo", Context.MODE_PRIVATE).getString("region", null))
    }
}
