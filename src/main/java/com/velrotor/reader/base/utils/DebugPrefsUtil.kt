package com.velrotor.reader.base.utils

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * Overrides set on a debug screen, kept in the "debug_prefs" store. Each getter answers DEFAULT
 * unless a value is stored.
 */
object DebugPrefsUtil {
    /**
     * All overrides are stored as strings; a value equal to DEFAULT means no override is set.
     */
    const val PREFS_NAME = "debug_prefs"
    const val DEFAULT = "DEFAULT"
    const val RATE_DAYS_UNTIL = "rate_days_until"
    const val RATE_LAUNCHES_UNTIL = "rate_launches_until"

    @JvmStatic
    fun getRateDaysUntil(): String = get(RATE_DAYS_UNTIL)

    @JvmStatic
    fun getRateLaunchesUntil(): String = get(RATE_LAUNCHES_UNTIL)

    /**
     * An absent key already gives DEFAULT; the ?: covers the nullable platform type of getString.
     */
    private fun get(key: String): String =
        ContextHolder.instance.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(key, DEFAULT) ?: DEFAULT
}
