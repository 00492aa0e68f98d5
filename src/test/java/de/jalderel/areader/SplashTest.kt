/*
 * Launches the splash activity as the system would and follows where it leads: consent,
 * notification permission, onboarding, forced update and the rate dialog. Every path is checked by
 * reading the intents Robolectric records through next(), which skips permission requests. State
 * carries from launch to launch in shared preferences ("onboarding_screen", "app_rater",
 * "debug_prefs"), so the order of launches inside a test matters. ForcedUpdate replaces one
 * boolean resource for the test that declares it in its Config.
 */
package de.jalderel.areader

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.onboarding.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The main activity's class name, compared with the component of started intents.
 */
const val MAIN = "dk.velrotor.news_modules.UniverseActivity"

/** Taps the view showing [text] (e.g. a button of the consent view), then runs the main looper. */
fun clickText(activity: Activity, text: String) {
    // Searches depth first, children in order, and returns the first TextView whose text equals
    // text exactly. The !! below fails if no such view exists.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(activity.window.decorView)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the launcher activity as the system does and runs the main looper. */
    private fun launch(): MhnSplashScreenActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(MhnSplashScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return splash
    }

    /** The latest activity started (Robolectric answers the latest first), past the permission request. */
    private fun next(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * commit() writes synchronously, so the flag is stored before the next launch reads it.
     */
    private fun onboardingDone() = prefs("onboarding_screen").edit().putBoolean("onboarding_screen_shown", true).commit()

    /**
     * Null when no dialog was ever shown or when the latest one is already dismissed.
     */
    private fun shownDialog() = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    /** Taps a button of the rate dialog; the dialog hands the tap on through the main looper. */
    private fun press(button: Int) {
        shownDialog()!!.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptedConsentShowsOnboardingOnceThenMain() {
        val splash = launch()
        // With tracking off here, the assertions below show that accepting consent stores the
        // choice in AppPrefs without switching the tracker on.
        SnowPlowTrackingUtilities.enableTracking(false) // only a rebuild of the trackers turns it on
        clickText(splash, "Accept all")
        assertTrue(AppPrefs.instance().trackingEnabled)
        assertFalse(SnowPlowTrackingUtilities.isTrackingEnabled)
        // The launch asks for the notification permission. next() skips that request to reach the
        // onboarding intent.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        val onboarding = next()!!
        assertEquals(OnBoardingActivity::class.java.name, onboarding.component!!.className)
        assertTrue(splash.isFinishing)

        // The onboarding activity is built from the intent the splash started, and its continue
        // button leads to the main activity.
        Robolectric.buildActivity(OnBoardingActivity::class.java, onboarding).setup().get()
            .findViewById<View>(com.velrotor.reader.R.id.onboarding_continue).performClick()
        assertEquals(MAIN, next()!!.component!!.className)

        // The stored choice is reported at once and onboarding is not shown again.
        val again = launch()
        assertEquals(MAIN, next()!!.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun rejectedOrFailedConsentStillOpensMain() {
        // Onboarding is marked done so that the rejected and failed cases go straight to the main
        // activity.
        onboardingDone()
        clickText(launch(), "Reject all")
        assertFalse(AppPrefs.instance().trackingEnabled)
        assertFalse(SnowPlowTrackingUtilities.isTrackingEnabled)
        assertEquals(MAIN, next()!!.component!!.className)

        // Offline the consent load fails.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = launch()
        assertEquals(MAIN, next()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    @Config(shadows = [ForcedUpdate::class])
    fun forcedUpdateKeepsSplashAndOpensStore() {
        onboardingDone()
        val splash = launch()
        assertTrue(splash.findViewById<View>(dk.velrotor.archive.R.id.splash_open_play_store_button).isShown)
        assertEquals(app.getString(dk.velrotor.archive.R.string.please_update_app),
            splash.findViewById<TextView>(dk.velrotor.archive.R.id.splash_status_text).text.toString())
        clickText(splash, "Accept all")
        assertNull(next())
        assertFalse(splash.isFinishing)

        val store = "market://details?id=${app.packageName}"
        // The splash image and the store button both start an intent with the store URL for this
        // package.
        splash.findViewById<View>(dk.velrotor.archive.R.id.splash).performClick()
        assertEquals(store, next()!!.dataString)
        splash.findViewById<View>(dk.velrotor.archive.R.id.splash_open_play_store_button).performClick()
        assertEquals(store, next()!!.dataString)
    }

    @Test
    fun rateDialogAfterLaunchesAndDaysFromResources() {
        onboardingDone()
        clickText(launch(), "Accept all")
        // Launches 1..5 (5 reached, but not yet 3 days) open the main activity without the dialog.
        repeat(5) {
            if (it > 0) launch()
            assertNull(shownDialog())
            assertEquals(MAIN, next()!!.component!!.className)
        }
        val rater = prefs("app_rater")
        // Moves the first launch back by 3 × 86400000 ms = 259200000 ms, three days, so that the
        // next launch meets both conditions.
        rater.edit().putLong("date_first_launch", System.currentTimeMillis() - 3 * 86400000L).commit()

        // The sixth launch shows the dialog, and no activity starts until a button is pressed.
        launch()
        assertNull(next())
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(MAIN, next()!!.component!!.className)
        // The neutral button does not reset the counter, which reads 6 after six launches.
        assertEquals(6L, rater.getLong("launch_count", 0))

        launch()
        // The negative button sets do_not_show_again, so the next launch shows no dialog.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(MAIN, next()!!.component!!.className)
        assertTrue(rater.getBoolean("do_not_show_again", false))

        launch()
        assertNull(shownDialog())
        assertEquals(MAIN, next()!!.component!!.className)
    }

    @Test
    fun rateDialogByDebugValuesAndRateDisablesIt() {
        onboardingDone()
        // The debug values are strings. "1" launch and "0" days make the dialog appear on the
        // first launch.
        prefs("debug_prefs").edit().putString("rate_launches_until", "1").putString("rate_days_until", "0").commit()
        clickText(launch(), "Accept all")
        // Pressing rate opens the main activity and keeps the dialog from appearing on later
        // launches.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MAIN, next()!!.component!!.className)

        launch()
        assertNull(shownDialog())
        assertEquals(MAIN, next()!!.component!!.className)
    }

    /** The resources with `force_update` switched on. */
    @Implements(Resources::class)
    class ForcedUpdate : ShadowResources() {
        @RealObject
        lateinit var real: Resources

        @Implementation
        fun getBoolean(id: Int): Boolean =
            id == dk.velrotor.dfp.R.bool.force_update || reflector(Real::class.java, real).getBoolean(id)

        @ForType(Resources::class)
        interface Real {
            @Direct
            fun getBoolean(id: Int): Boolean
        }
    }
}
