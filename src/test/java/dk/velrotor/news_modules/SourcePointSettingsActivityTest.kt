package dk.velrotor.news_modules

import android.net.ConnectivityManager
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import de.jalderel.areader.clickText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SourcePointSettingsActivityTest {

    private fun open() = Robolectric.buildActivity(SourcePointSettingsActivity::class.java).setup().get()

    @Test
    fun privacyManagerChangesTrackingAndCloses() {
        val settings = open()
        clickText(settings, "Reject all")
        assertTrue(settings.isFinishing)
        assertFalse(AppPrefs.instance().trackingEnabled)
        assertFalse(SnowPlowTrackingUtilities.isTrackingEnabled)

        // Shown again although a choice is stored; an unchanged grant leaves the trackers alone.
        SnowPlowTrackingUtilities.enableTracking(true)
        clickText(open(), "Reject all")
        assertTrue(SnowPlowTrackingUtilities.isTrackingEnabled)

        clickText(open(), "Accept all")
        assertTrue(AppPrefs.instance().trackingEnabled)
        assertTrue(SnowPlowTrackingUtilities.isTrackingEnabled)

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(open().isFinishing)
    }
}
