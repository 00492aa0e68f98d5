package dk.velrotor.news_modules

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.modules.ModuleContainerFragment
import jalvabex.AboMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class UniverseActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun showsTheConfiguredTabsAndTheAboMenu() {
        StandIn.ensureRunning()
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation)
        val menu = navigation.menu
        // The front page has no title or icon of its own: the kiosk defaults fill them.
        assertEquals(listOf("Kiosk", "Abo"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertNotNull(menu.getItem(0).icon)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.universe_fragment_container) is ModuleContainerFragment)
        assertNull(shadowOf(app).nextStartedActivity)

        navigation.selectedItemId = 1
        StandIn.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.universe_fragment_container) is AboMenuFragment }
    }

    @Test
    fun appSwitchExtrasOpenTheOtherAppOrItsStorePage() {
        val id = "de.example.otherapp"
        val switch = { Intent(app, UniverseActivity::class.java)
            .putExtra("openExternalApplication", true).putExtra("externalApplicationId", id) }
        val controller = Robolectric.buildActivity(UniverseActivity::class.java, switch()).setup()
        assertEquals("market://details?id=$id", shadowOf(app).nextStartedActivity.dataString)

        val launcher = ComponentName(id, "$id.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        controller.newIntent(switch())
        assertEquals(launcher, shadowOf(app).nextStartedActivity.component)
    }
}
