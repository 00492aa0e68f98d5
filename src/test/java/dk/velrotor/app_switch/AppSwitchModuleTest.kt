/*
 * Opens front pages with app switch modules and checks the image each module picks, the row it
 * shows and the activity a tap starts. A @Before hook replaces the factory's provider so that
 * every created module is recorded in created. The tablet test switches orientation through
 * resource qualifiers and checks the orientation listeners on the sensor manager.
 */
package dk.velrotor.app_switch

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.R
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
import org.robolectric.shadows.ShadowSensor
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AppSwitchModuleTest {

    private val app = RuntimeEnvironment.getApplication() as ApplicationMHN
    /**
     * Filled by the factory provider during each test, in creation order.
     */
    private val created = mutableListOf<AppSwitchModule>()

    /**
     * Runs before every test, so each module the front page creates goes into created.
     */
    @Before
    fun keepCreatedModules() {
        // The same module kind in the app's factory, each module kept to read its image source.
        (app.generatedComponent() as ApplicationGraph).vlModuleFactory()
            .insertModule(ApplicationGraph.APP_SWITCH_MODULE_TYPE, Provider { AppSwitchModule().also { created += it } })
    }

    @Test
    fun frontPageShowsPhoneImageAndTapOpensMainScreenForOtherApp() {
        val row = FrontPage.rows<AppSwitchModuleViewHolder>(FrontPage.open()).single()
        // On the default phone configuration, the module picks the phone image source.
        assertEquals("app_switch_phone", created.single().imageSource)
        // The image is set asynchronously, and the WebView stays hidden when an image is shown.
        StandIn.waitUntil { row.appSwitchImageView.drawable != null }
        assertEquals(View.GONE, row.appSwitchWebView.visibility)

        row.appSwitchImageView.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UniverseActivity::class.java.name, started.component?.className)
        // The tap starts the main activity with extras that ask it to open the other application
        // by its id.
        assertTrue(started.getBooleanExtra("openExternalApplication", false))
        assertEquals("de.example.news", started.getStringExtra("externalApplicationId"))
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    fun tabletTakesUrlOrDrawableByOrientationAndWithoutApplicationIdStaysHidden() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // An accelerometer is added because orientation listeners register on it. Their count is
        // checked at the end.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val imageUrl = "${StandIn.BASE_URL}/images/app-switch.png"
        val tab = FrontPage.tab(
            mapOf("type" to "VLModuleAppSwitch", "applicationId" to "de.other.app", "urlForButtonImage_tablet_landscape" to imageUrl),
            mapOf("type" to "VLModuleAppSwitch", "applicationId" to "")
        )
        // Only one row appears: the module with an empty applicationId shows none.
        val portrait = FrontPage.rows<AppSwitchModuleViewHolder>(FrontPage.open(tab)).single()
        assertEquals("app_switch_tablet_portrait", created.last { it.moduleConfiguration.applicationId == "de.other.app" }.imageSource)
        assertEquals(View.GONE, portrait.appSwitchWebView.visibility)

        // The +land qualifier switches to landscape, and a new front page is opened with it.
        RuntimeEnvironment.setQualifiers("+land")
        val activity = FrontPage.open(tab)
        val landscape = FrontPage.rows<AppSwitchModuleViewHolder>(activity).single()
        // In landscape, the configured tablet landscape URL is loaded into the WebView, which
        // becomes visible.
        StandIn.waitUntil { shadowOf(landscape.appSwitchWebView).lastLoadedUrl == imageUrl }
        assertEquals(View.VISIBLE, landscape.appSwitchWebView.visibility)
        assertEquals(1, FrontPage.rows<AppSwitchModuleViewHolder>(activity).size)

        // A rebind keeps one orientation listener, and leaving the page ends it.
        activity.findViewById<RecyclerView>(R.id.module_container_rv).adapter!!.notifyDataSetChanged()
        FrontPage.rows<AppSwitchModuleViewHolder>(activity)
        // After a full rebind, one listener is still registered, not one per bind.
        assertEquals(1, sensors.listeners.size)
        activity.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        // Removing the page's fragment unregisters the listener.
        assertTrue(sensors.listeners.isEmpty())
    }
}
