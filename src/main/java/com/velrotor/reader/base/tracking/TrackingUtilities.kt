package com.velrotor.reader.base.tracking

import android.content.Context
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.L
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the app's trackers. setupTrackers registers them under the stored tracking consent;
 * clear forgets them so they can be set up again after the consent changed.
 */
object TrackingUtilities {
    private const val TAG = "TrackingUtilities"

    /**
     * Copy-on-write: forEach walks a snapshot, so a clear() or add during a notification does not
     * throw.
     */
    private val trackers = CopyOnWriteArrayList<AbstractTracker>()

    /**
     * A copy; changing it leaves the registered trackers alone.
     */
    fun getTrackers(): List<AbstractTracker> = trackers.toList()

    fun clear() {
        trackers.clear()
    }

    /**
     * Registers the app's tracker (Snowplow) and enables or disables every tracker by
     * AppPrefs.trackingEnabled. The Snowplow tracker itself is created by its own setup.
     */
    fun setupTrackers(context: Context) {
        // addIfAbsent keeps a repeated setup from registering the tracker twice.
        trackers.addIfAbsent(SnowPlowTrackingUtilities)
        // Read on every setup, so clear() followed by setupTrackers applies a changed consent.
        val enabled = AppPrefs.instance().trackingEnabled
        trackers.forEach { it.enableTracking(enabled) }
        L.i(TAG, "trackers set up for ${context.packageName}, tracking enabled: $enabled")
    }

    fun trackScreenOpening(name: String) {
        // Disabled trackers are skipped here, not inside the tracker.
        trackers.filter { it.isTrackingEnabled }.forEach { it.trackScreenOpening(name) }
    }

    /**
     * A tracker that is not ready yet (the Snowplow tracker before its remote config arrived)
     * throws; that is logged so the sign-in that called this still succeeds.
     */
    fun userLoginChanged() {
        trackers.forEach {
            try {
                it.userLoginChanged()
            } catch (e: Exception) {
                L.w(TAG, "${it.javaClass.simpleName} could not take the login change: ${e.message}")
            }
        }
    }
}
