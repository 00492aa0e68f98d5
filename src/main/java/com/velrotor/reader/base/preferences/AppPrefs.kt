package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * App-wide settings that are not tied to the user.
 */
class AppPrefs(context: Context) : Preferences(context, "app_prefs") {

    /** The tracking consent; tracking is on until a consent answer turns it off. */
    var trackingEnabled: Boolean
        get() = preferences.getBoolean(TRACKING_ENABLED, true)
        set(value) = preferences.edit().putBoolean(TRACKING_ENABLED, value).apply()

    /** Set once the Android 13 notification permission has been asked for (or is not needed). */
    var android13runtimeNotificationPermissionShown: Boolean
        get() = preferences.getBoolean(NOTIFICATION_PERMISSION_SHOWN, false)
        set(value) = preferences.edit().putBoolean(NOTIFICATION_PERMISSION_SHOWN, value).apply()

    /**
     * getSharedPreferences hands out one instance per store name in a process, so a value set
     * through one AppPrefs is read at once through any other.
     */
    companion object {
        // Renaming a key leaves the stored value behind, and the getter falls back to its default
        // (true for tracking, false for the permission flag).
        private const val TRACKING_ENABLED = "tracking_enabled"
        private const val NOTIFICATION_PERMISSION_SHOWN = "android13_runtime_notification_permission_shown"

        /** Each call builds a new AppPrefs over the same store of the ContextHolder's context. */
        @JvmStatic
        fun instance() = AppPrefs(ContextHolder.instance.context)
    }
}
