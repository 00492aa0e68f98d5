package dk.velrotor.dfp

import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdService
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.modules.ModuleContainerFragment
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.UserConfig
import dk.velrotor.news_modules.UniverseActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import standin.StandIn

/** A screen tall enough for every module row of a container to be laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DFPModuleTest {

    @Before
    fun setUp() {
        StandIn.ensureRunning()
        AdService.received.clear()
    }

    private fun received(kind: String, unit: String) = AdService.received.filter { it.kind == kind && it.adUnitId == unit }

    /** Runs the main looper, its frame clock included, until the condition holds. */
    private fun settle(condition: () -> Boolean) =
        StandIn.waitUntil(20000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    private fun adRows(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.id == R.id.dfp_view }.map { DFPViewHolder(it) }

    private fun publicationDate(title: String) =
        runBlocking { KioskRepository().getProvisionalsCoroutine(arrayOf(title)) }.provisionalItems.first().publicationDate

    @Test
    fun frontPageShowsImageAdWithTargetingAndForwardsClick() {
        AppPrefs.instance().trackingEnabled = false
        UserPreferences.instance().saveUserData("external_id", "4711 access_doi_confirmed")
        val unit = "/6499/app/module_native"
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        settle { received(AdService.IMPRESSION, unit).isNotEmpty() }

        val request = received(AdService.REQUEST, unit).single()
        assertEquals(
            mapOf("customer" to "stadtanzeiger", "nozmhn_publication" to "", "nozmhn_folderID" to "1001",
                "nozmhn_pubdate" to publicationDate("stadtanzeiger/1001"), "nozmhn_customertype" to "registered"),
            request.targeting
        )
        assertEquals("1", request.extras[AdMobAdapter::class.java.name]?.getString("npa"))
        val row = DFPViewHolder(activity.findViewById(R.id.dfp_view))
        assertNotNull(row.imageView.drawable)
        assertEquals(View.GONE, row.webView.visibility)
        assertEquals(View.VISIBLE, row.textView.visibility)
        assertEquals("Angebote aus Ihrer Region", row.textView.text.toString())

        row.nativeAdView.performClick()
        settle { received(AdService.CLICK, unit).isNotEmpty() }
        assertEquals("any", received(AdService.CLICK, unit).single().asset)
        assertEquals("http://127.0.0.1:8089/sollazo/kiosk", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun moduleShowsHtmlUrlAdOrBannerAndStaysHiddenWithoutAd() {
        val list = container("""
            {"type": "VLModuleDFP", "adUnitId": "/6499/app/module_html_url", "templateId": "11876655", "issue": "nozmhn_issue", "titleKeys": ["kreisbote/1002"],
             "titleValues": ["KRB"], "dfpTargetingKeys": ["app", "platform"], "dfpTargetingValues": ["mhn_epaper"]},
            {"type": "VLModuleDFP", "adUnitId": "/6499/app/unknown", "templateId": "11876655"},
            {"type": "VLModuleDFP", "adUnitId": "/6499/app/module_banner", "adWidth": 300, "adHeight": 250}""")
        settle { received(AdService.REQUEST, "/6499/app/unknown").isNotEmpty() && adRows(list).size == 2 }

        val (htmlRow, bannerRow) = adRows(list)
        val htmlUrl = "http://127.0.0.1:8089/rss/articles/schwimmhalle.html"
        assertEquals(htmlUrl, shadowOf(htmlRow.webView).lastLoadedUrl)
        assertEquals(View.GONE, htmlRow.imageView.visibility)
        assertEquals("Neu in der Schwimmhalle", htmlRow.textView.text.toString())
        val request = received(AdService.REQUEST, "/6499/app/module_html_url").single()
        assertEquals(
            mapOf("customer" to "kreisbote", "nozmhn_publication" to "KRB", "nozmhn_issue" to "KRB", "nozmhn_folderID" to "1002", "app" to "mhn_epaper",
                "nozmhn_pubdate" to publicationDate("kreisbote/1002"), "nozmhn_customertype" to "unknown"),
            request.targeting
        )
        assertTrue(request.extras.isEmpty())

        val banner = (0 until bannerRow.nativeAdView.childCount).map { bannerRow.nativeAdView.getChildAt(it) }
            .filterIsInstance<AdManagerAdView>().single()
        assertNotNull((banner.getChildAt(0) as android.widget.ImageView).drawable)
        assertEquals(View.GONE, bannerRow.imageView.visibility)
        assertTrue(received(AdService.REQUEST, "/6499/app/module_banner").single().targeting.isEmpty())
    }

    @Test
    @Config(shadows = [OmMainFlavor::class])
    fun ommainFlavorSendsItsKeyNames() {
        container("""{"type": "VLModuleDFP", "adUnitId": "/6499/app/module_native", "templateId": "11876655"}""")
        settle { received(AdService.REQUEST, "/6499/app/module_native").isNotEmpty() }
        assertEquals(setOf("customer", "nozmhn_publication", "folderID", "pubdate", "om_customertype"),
            received(AdService.REQUEST, "/6499/app/module_native").single().targeting.keys)
    }

    @Test
    fun templateRowBoundBeforeItsAdShowsItOnRebindWhateverTitlesAndColor() {
        val unit = "/6499/app/module_native"
        val module = DFPModule(RuntimeEnvironment.getApplication(), KioskRepository())
        module.moduleConfiguration = Moshi.Builder().build().adapter(DFPModuleConfiguration::class.java)
            .fromJson("""{"type": "VLModuleDFP", "adUnitId": "$unit", "templateId": "11876655", "moduleBackgroundColor": "#FFF"}""")!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val row = module.createViewHolder(activity.layoutInflater, FrameLayout(activity))
        module.bindViewHolder(row, 0)
        // A tab without regions, so no titles.
        runBlocking { module.initialize() }
        settle { module.hasContentChanged() }
        module.bindViewHolder(row, 0)
        assertEquals(View.VISIBLE, row.nativeAdView.visibility)

        // A title the kiosk has no issue of yet.
        module.parentConfiguration = TabbarItemConfiguration("ads", region = listOf(RegionItemConfiguration("r", listOfTitles = listOf("kreisbote/9999"))))
        UserConfig.setSelectedRegion("ads", "r")
        runBlocking { module.initialize() }
        settle { received(AdService.REQUEST, unit).size == 2 }
    }

    /** A kiosk tab of the given modules, region "kreisbote/1002", in a container; returns its list. */
    private fun container(modules: String): RecyclerView {
        val json = """{"tabbarId": "ads", "type": "kiosk", "region": [{"id": "s", "listOfTitles": ["kreisbote/1002"]}], "modules": [$modules]}"""
        val configuration = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(TabbarItemConfiguration::class.java).fromJson(json)!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = ModuleContainerFragment.newInstance(configuration)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        return container.requireView().findViewById(com.velrotor.reader.base.R.id.module_container_rv)
    }

    /** The resources of the `ommain` flavor: only `flavor_name` differs. */
    @Implements(Resources::class)
    class OmMainFlavor : ShadowResources() {
        @RealObject
        lateinit var real: Resources

        @Implementation
        fun getString(id: Int): String =
            if (id == R.string.flavor_name) "ommain" else reflector(Real::class.java, real).getString(id)

        @ForType(Resources::class)
        interface Real {
            @Direct
            fun getString(id: Int): String
        }
    }

    @Test
    fun customerTypeRules() {
        val preferences = UserPreferences.instance()
        assertEquals("unknown", DFPModule.getNOZCustomerType())
        preferences.saveUserData("external_id", "abo-4711")
        assertEquals("abo-4711", DFPModule.getNOZCustomerType())
        preferences.saveUserData("external_id", "4711 access_doi_confirmed")
        assertEquals("registered", DFPModule.getNOZCustomerType())
        preferences.saveUserData("access_type", "InAppSubscription")
        assertEquals("inappabo", DFPModule.getNOZCustomerType())
        preferences.saveUserData(mapOf("external_id" to " "))
        assertEquals("unknown", DFPModule.getNOZCustomerType())
    }
}
