package com.velrotor.reader.receivers

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * Push messaging. This app version has no push service, so only a registration id stored earlier
 * can be answered.
 */
object CloudMessagingUtilities {
    /**
     * The store and key must match the names the id was written under, or a stored id reads as
     * null.
     */
    private const val PREFS_NAME = "cloud_messaging"
    private const val REGISTRATION_ID = "registration_id"

    /** The stored push registration id, or null when the app is not registered. */
    @JvmStatic
    fun getRegistrationId(): String? =
        ContextHolder.instance.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(REGISTRATION_ID, null)
}
