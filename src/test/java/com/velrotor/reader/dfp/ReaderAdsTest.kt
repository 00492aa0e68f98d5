/*
 * Tests the reader's ad code against AdService, whose received list holds every request and
 * impression. It covers interstitial preloading and hand-over by DfpAdProvider, impressions
 * counted only when an ad is both loaded and resumed, and unit ids and issue codes taken from
 * pages and titles. It also checks the REMOVE_SPREAD broadcast sent when an ad fails. setUp clears
 * the list, so every count starts at zero.
 */
package com.velrotor.reader.dfp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.AdService
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.utilities.SpreadHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReaderAdsTest {
    private val catalog = Catalog("c-1", "nnn", "4533", "2026-12-11")
    private val pageUnit = "/6499/reader/page"
    private val interstitialUnit = "/6499/reader/interstitial"

    @Before
    fun setUp() {
        AdService.received.clear()
    }

    /**
     * Counts the recorded calls of one kind for one ad unit, so page and interstitial calls are
     * kept apart.
     */
    private fun count(kind: String, unit: String) = AdService.received.count { it.kind == kind && it.adUnitId == unit }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun providerPreloadsInterstitialsAndHandsCachedViewToFragment() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val provider = DfpAdProvider(activity, catalog)
        idle()
        // getAdPages returns pages 3 and 7 followed by -1; -1 is also the page passed to
        // getAdFragment for the interstitials below.
        assertArrayEquals(intArrayOf(3, 7, -1), provider.getAdPages())
        // Building the provider preloads two interstitials, one request each, once idle has run
        // the queued work.
        assertEquals(2, count(AdService.REQUEST, interstitialUnit))
        // The first request's targeting uses the catalog's customer nnn, upper-cased as issue and
        // publication, its date and its folder id 4533, plus fixed app and platform values.
        assertEquals(
            mapOf("orientation" to "portrait", "customer" to "nnn", "nozmhn_issue" to "NNN", "nozmhn_publication" to "NNN",
                "nozmhn_pubdate" to "2026-12-11", "nozmhn_folderID" to "4533", "nozmhn_customertype" to "unknown",
                "app" to "mhn_epaper", "platform" to "android"),
            AdService.received.first().targeting
        )

        val left = SpreadHelper.getLeftInterstitialSpread()
        val fragment = provider.getAdFragment(-1, left)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The preloaded view, loaded before the fragment existed, counts as shown; a fresh one is preloaded in its place.
        assertEquals("SUCCESS", (fragment.requireView() as ViewGroup).getChildAt(0).tag)
        // Three requests: the two preloads and the replacement for the one that was shown.
        assertEquals(3, count(AdService.REQUEST, interstitialUnit))
        assertEquals(1, count(AdService.IMPRESSION, interstitialUnit))

        // After unload, a new fragment request makes no new ad request, so the count stays at
        // three.
        provider.unload()
        provider.getAdFragment(-1, left)
        assertEquals(3, count(AdService.REQUEST, interstitialUnit))

        // A page taken before its preloaded ad arrived gets a view of its own that reports its load.
        val early = DfpAdProvider(activity, catalog).getAdFragment(-1, left)
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, early).commitNow()
        idle()
        // The second impression comes from the early fragment once idle lets its own load finish.
        assertEquals(2, count(AdService.IMPRESSION, interstitialUnit))
    }

    @Test
    fun impressionOnlyWhenLoadedAndVisible() {
        val fragments = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        val spread = Spread(Spread.Pages(2, 3))
        // With STARTED as its maximum state the fragment is not resumed, so its finished load
        // records no impression.
        val loadedFirst = DfpInterstitialDetailFragment.newInstance(3, spread, catalog)
        fragments.beginTransaction().add(android.R.id.content, loadedFirst)
            .setMaxLifecycle(loadedFirst, Lifecycle.State.STARTED).commitNow()
        idle()
        assertEquals(0, count(AdService.IMPRESSION, pageUnit))
        // Resuming it records the impression at once, because the ad had already loaded.
        fragments.beginTransaction().setMaxLifecycle(loadedFirst, Lifecycle.State.RESUMED).commitNow()
        assertEquals(1, count(AdService.IMPRESSION, pageUnit))

        val shownFirst = DfpInterstitialDetailFragment.newInstance(3, spread, catalog)
        // Resumed before its ad loaded, so there is no impression until idle finishes the load.
        fragments.beginTransaction().add(android.R.id.content, shownFirst).commitNow()
        assertEquals(1, count(AdService.IMPRESSION, pageUnit))
        idle()
        assertEquals(2, count(AdService.IMPRESSION, pageUnit))
    }

    @Test
    fun unitIdsByPageAndIssuesByTitle() {
        val native = DfpNativeAdHelper()
        val banner = DfpBannerHelper()
        // Both helpers must agree: pages 2–3 use the bare page unit, pages 7–8 append 7, and an
        // interstitial spread uses the interstitial unit.
        for (unitId in listOf(native::getUnitId, banner::getUnitId)) {
            assertEquals(pageUnit, unitId(Spread(Spread.Pages(2, 3))))
            assertEquals("/6499/reader/page7", unitId(Spread(Spread.Pages(7, 8))))
            assertEquals(interstitialUnit, unitId(SpreadHelper.getRightInterstitialSpread()))
        }
        // The issue code depends on the title and folder id together: the same title with another
        // id gives an empty string.
        for (issue in listOf(native::getIssueForTitle, banner::getIssueForTitle)) {
            assertEquals("PRI", issue("prignitzer", "4515"))
            assertEquals("", issue("prignitzer", "4516"))
        }
        // The top-level converter takes the title and the id in one string, separated by a slash.
        assertEquals("SLU", convertTitleToIssue("ludwigsluster/4519"))
        assertEquals("", convertTitleToIssue("ludwigsluster/4520"))
    }

    @Test
    fun failedAdBroadcastsRemoveSpread() {
        val app = RuntimeEnvironment.getApplication()
        val removed = mutableListOf<Spread?>()
        // Collects the spread extra of every REMOVE_SPREAD local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                removed += IntentCompat.getParcelableExtra(intent, "spread", Spread::class.java)
            }
        }, IntentFilter("com.velrotor.reader.action.REMOVE_SPREAD"))
        // The page unit serves custom-format ads only, so a banner request finds no fill.
        val spread = Spread(Spread.Pages(6, 7))
        val view = DfpBannerHelper().createView(app, spread, catalog)
        // The unit of page 7 has no inventory.
        val noFill = Spread(Spread.Pages(7, 8))
        val nativeView = DfpNativeAdHelper().createView(app, noFill, catalog, null)
        idle()
        // Each failing spread is broadcast once, in this order, and each failing view is disabled.
        assertEquals(listOf(spread, noFill), removed)
        assertFalse(view.isEnabled)
        assertFalse(nativeView.isEnabled)
    }
}
