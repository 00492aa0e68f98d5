/*
 * Tests the tracking utilities against StandIn's collector. The tracker is built from remote
 * configuration when the app starts, and its events carry user and epaper entities. When the app
 * starts offline, the tracker is built from a cached configuration, and without one no tracker is
 * created. Each test reads the collector's events back and keeps only those that contain its
 * random id, so events sent by other tests don't count.
 */
package com.velrotor.reader.base.tracking

import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.os.Looper
import com.google.gson.Gson
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.AppPrefs
import de.jalderel.areader.ApplicationMHN
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/**
 * The tracker object outlives a test (one JVM), so each test first lets the app's start create it,
 * then forgets it again, as a new process starts without one.
 */
@RunWith(RobolectricTestRunner::class)
class SnowPlowTrackingTest {

    private val app = RuntimeEnvironment.getApplication() as ApplicationMHN
    private val sp = SnowPlowTrackingUtilities
    /**
     * A new UUID for each test instance; it goes into event names and catalog ids so that events()
     * can pick out this test's events.
     */
    private val id = UUID.randomUUID().toString()

    companion object {
        /** Up before any start of the app in this class, so its config fetch succeeds. */
        @JvmStatic
        @BeforeClass
        fun server() = StandIn.ensureRunning()
    }

    /**
     * The tracker counts as created once reading it no longer throws; after forgetTracker nulls
     * the field, the read is expected to fail again.
     */
    private fun created() = runCatching { sp.tracker }.isSuccess

    private fun startAndWaitForTracker() {
        app.onCreate()
        StandIn.waitUntil { created() }
    }

    /**
     * The field is static, so set is called with a null receiver; isAccessible lets reflection
     * write it whatever its visibility.
     */
    private fun forgetTracker() =
        SnowPlowTrackingUtilities::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)

    @Before
    fun newProcess() {
        // Waiting before clearing matters: if the field were cleared while the start's
        // asynchronous creation was still running, that creation could fill it again afterwards.
        StandIn.waitUntil { created() } // by the test's own start, unless an earlier test made it
        forgetTracker()
    }

    /**
     * Fetches every event the collector has received and keeps those whose text contains this
     * test's id.
     */
    @Suppress("UNCHECKED_CAST")
    private fun events() = Gson().fromJson(URL("${StandIn.BASE_URL}/collector/events").readText(), List::class.java)
        .map { it as Map<String, Any?> }.filter { id in it.toString() }

    @Suppress("UNCHECKED_CAST")
    private fun schemas(event: Map<String, Any?>) = (event["entities"] as List<Map<String, Any?>>).map { it["schema"] }

    /**
     * The data of the single entity with the epaper schema; single throws if there are none or
     * several.
     */
    @Suppress("UNCHECKED_CAST")
    private fun epaper(event: Map<String, Any?>) =
        (event["entities"] as List<Map<String, Any?>>).single { it["schema"] == sp.schemaEpaper }["data"] as Map<String, Any?>

    @Test
    fun trackerFromRemoteConfigSendsEventsWithUserAndEpaperEntities() {
        sp.trackAppSwitch("none-$id") // no tracker yet
        sp.userLoginChanged() // nor a user id to set: the tracker takes it when created
        AppPrefs.instance().trackingEnabled = false // consent withheld at the start: tracker made, nothing sent
        startAndWaitForTracker()
        sp.trackAppSwitch("none-$id")
        AppPrefs.instance().trackingEnabled = true // granted in the session, as the consent handlers do
        // The three none- events above also contain the id, so the exact set of keys asserted
        // later shows that none of them was sent.
        TrackingUtilities.setupTrackers(app)
        assertEquals(listOf("spTracker", "epaper", "iglu:org.example.standin/epaper_user/jsonschema/2-0-0",
            "iglu:org.example.standin/epaper_data/jsonschema/1-0-2", "iglu:org.example.standin/epaper_article_pageview/jsonschema/1-0-3"),
            listOf(sp.namespace, sp.appId, sp.schemaUser, sp.schemaEpaper, sp.schemaPageViews))
        // A context that reports another package name; getApplicationContext returns the wrapper
        // itself, so code that asks for the application context sees the same name.
        ContextHolder.init(object : ContextWrapper(app) {
            override fun getPackageName() = "de.om.areader"
            override fun getApplicationContext() = this
        })
        sp.trackAppSwitch("none-$id") // never tracked for this package
        // Restored so that the later events come from the app's own package.
        ContextHolder.init(app)

        // After the login the tracker's subject holds the user id that the server returned for
        // this account.
        runBlocking { app.authenticateManager.validateUser("leser@example.org", "lesen123", null, null, null) }
        assertEquals("PNI1001", sp.tracker.subject.userId)

        // The catalog's id is the test id, so its events pass the filter; its third value, 42,
        // comes back as epaper_customerId, which Gson reads as the double 42.0.
        val catalog = Catalog(id, "nnn", "42", "2026-12-11", "Nachrichten", id, 24)
        sp.trackPublication(Article(customer = "nnn"), catalog, "Publication", true, UUID.randomUUID(), 3, "Sport from page 3")
        // refID starts with the id, and the event's epaper_articleId is that id alone, as asserted
        // below.
        sp.trackPageViews(Article(refID = "$id/4", content = "<p>Hi there</p>", page = 5), catalog, false)
        sp.trackPageViews(Article(refID = "no-content"), catalog, false)
        sp.trackAppSwitch("switch-$id")
        // Events arrive asynchronously; four are expected: the publication, two page views and the
        // app switch.
        StandIn.waitUntil { events().size >= 4 }
        // The no-content page view still passes events() through the catalog's id, and it must
        // carry no article length.
        val (noContent, others) = events().partition { "no-content" in it.toString() }
        assertNull(((noContent.single()["event"] as Map<*, *>)["data"] as Map<*, *>)["epaper_articleLength"])
        // Events are keyed by name where they have one and by schema otherwise, so the page view
        // is keyed by its schema.
        val events = others.associateBy { (it["event"] as Map<*, *>).let { e -> e["name"] ?: e["schema"] } }
        // The publication's name joins the catalog id, the page number 3 and the category Sport in
        // lower case.
        assertEquals(setOf("publication/$id/3/sport", sp.schemaPageViews, "switch-$id"), events.keys)

        val screen = events.getValue("publication/$id/3/sport")
        assertEquals(listOf("spTracker", "de.mhn.epaper", "PNI1001"), listOf(screen["namespace"], screen["appId"], screen["userId"]))
        assertEquals(listOf(sp.schemaUser, sp.schemaEpaper), schemas(screen))
        // The true passed to trackPublication shows up as landscape and double; the page views,
        // passed false, show portrait and single.
        assertEquals(listOf(42.0, 3.0, "Sport", "landscape", "double", "PNI1001"),
            listOf("epaper_customerId", "epaper_pageNumber", "epaper_pageCategory", "epaper_orientation", "epaper_layout", "epaper_userId")
                .map { epaper(screen)[it] })

        val pageView = events.getValue(sp.schemaPageViews)
        val article = (pageView["event"] as Map<*, *>)["data"] as Map<*, *>
        assertEquals(listOf(id, 10.0), listOf(article["epaper_articleId"], article["epaper_articleLength"]))
        assertEquals(listOf(sp.schemaUser, sp.schemaEpaper), schemas(pageView))
        assertEquals(listOf(5.0, "portrait", "single"), listOf("epaper_pageNumber", "epaper_orientation", "epaper_layout").map { epaper(pageView)[it] })
        // The app switch event carries only the user entity, without the epaper one.
        assertEquals(listOf(sp.schemaUser), schemas(events.getValue("switch-$id")))
    }

    @Test
    fun configFetchOfflineServesCachedConfigElseLeavesTrackerUncreated() {
        // The shadow lets the test switch the active network off and later back to the one saved
        // here.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Emptying the cache directory removes any configuration cached by earlier starts, so the
        // offline start has nothing to fall back on.
        app.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        network.setActiveNetworkInfo(null)
        app.onCreate()
        // Gives the start's background fetch time to fail, then runs the queued main-thread work,
        // before checking that no tracker exists.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(created())

        network.setActiveNetworkInfo(online)
        // This online start fetches the configuration and caches it.
        startAndWaitForTracker()
        forgetTracker()
        network.setActiveNetworkInfo(null)
        // Offline again after the tracker was forgotten: the configuration cached by the previous
        // start must still produce a tracker.
        startAndWaitForTracker()
    }
}
