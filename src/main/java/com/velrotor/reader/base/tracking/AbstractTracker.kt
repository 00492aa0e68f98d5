package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L

/**
 * Base of the app's trackers, which TrackingUtilities keeps and notifies.
 */
abstract class AbstractTracker {

    /** The signed-in user's id (user data "uid"), read when asked, so it follows sign-ins and outs. */
    val userId: String?
        get() = UserPreferences.instance().getUserDataValue(USER_ID_KEY)

    /** Whether this tracker may send events; set from the tracking consent by TrackingUtilities. */
    var isTrackingEnabled: Boolean = true
        /**
         * Only enableTracking changes it, so an override of enableTracking has to call super for
         * the flag to follow.
         */
        private set

    open fun enableTracking(enabled: Boolean) {
        isTrackingEnabled = enabled
    }

    /** Told after a sign-in; subclasses attach the new user id to their events. */
    open fun userLoginChanged() {
        // Logs only whether an id is present, never the id itself.
        L.i(javaClass.simpleName, "user login changed, user id set: ${userId != null}")
    }

    /** Told when a screen opens while tracking is enabled. */
    open fun trackScreenOpening(name: String) {
        L.i(javaClass.simpleName, "screen opened: $name")
    }

    /** Cuts the value to at most max characters. */
    fun maxLength(value: String, max: Int = 100): String = value.take(max)

    private companion object {
        // Looked up in the user data store on every read of userId.
        const val USER_ID_KEY = "uid"
    }
}
