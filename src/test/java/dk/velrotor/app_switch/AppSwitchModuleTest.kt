package dk.velrotor.app_switch

import android.view.View
import com.velrotor.reader.base.modules.FrontPage
import de.jalderel.areader.ApplicationGraph
import de.jalderel.areader.ApplicationMHN
import dk.velrotor.news_modules.UniverseActivity
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AppSwitchModuleTest {

    private val app = RuntimeEnvironment.getApplication() as ApplicationMHN
    private val created = mutableListOf<AppSwitchModule>()

    @Before
    fun keepCreatedModules() {
        // The same module kind in the app's factory, each module kept to read its image source.
        (app.generatedComponent() as ApplicationGraph).vlModuleFactory()
            .insertModule(ApplicationGraph.APP_SWITCH_MODULE_TYPE, Provider { AppSwitchModule().also { created += it } })
    }

    @Test
    fun frontPageShowsPhoneImageAndTapOpensMainScreenForOtherApp() {
        val row = FrontPage.rows<AppSwitchModuleViewHolder>(FrontPage.open()).single()
        assertEquals("app_switch_phone", created.single().imageSource)
        StandIn.waitUntil { row.appSwitchImageView.drawable != null }
        assertEquals(View.GONE, row.appSwitchWebView.visibility)

        row.appSwitchImageView.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UniverseActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("openExternalApplication", false))
        assertEquals("de.example.news", started.getStringExtra("externalApplicationId"))
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    fun tabletTakesUrlOrDrawableByOrientationAndWithoutApplicationIdStaysHidden() {
        val imageUrl = "${StandIn.BASE_URL}/images/app-switch.png"
        val tab = FrontPage.tab(
            mapOf("type" to "VLModuleAppSwitch", "applicationId" to "de.other.app", "urlForButtonImage_tablet_landscape" to imageUrl),
            mapOf("type" to "VLModuleAppSwitch", "applicationId" to "")
        )
        val portrait = FrontPage.rows<AppSwitchModuleViewHolder>(FrontPage.open(tab)).single()
        assertEquals("app_switch_tablet_portrait", created.last { it.moduleConfiguration.applicationId == "de.other.app" }.imageSource)
        assertEquals(View.GONE, portrait.appSwitchWebView.visibility)

        RuntimeEnvironment.setQualifiers("+land")
        val activity = FrontPage.open(tab)
        val landscape = FrontPage.rows<AppSwitchModuleViewHolder>(activity).single()
        StandIn.waitUntil { shadowOf(landscape.appSwitchWebView).lastLoadedUrl == imageUrl }
        assertEquals(View.VISIBLE, landscape.appSwitchWebView.visibility)
        assertEquals(1, FrontPage.rows<AppSwitchModuleViewHolder>(activity).size)
    }
}
