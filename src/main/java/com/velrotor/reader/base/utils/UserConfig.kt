package com.velrotor.reader.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * The user's choices per tab bar item, such as the region picked for a tab.
 */
object UserConfig {
    private const val PREFS_NAME = "user_config"
    /**
     * The tab id is appended, e.g. tab "news" is stored under "selected_region_news".
     */
    private const val SELECTED_REGION = "selected_region_"

    /** The id of the region picked for the tab with this id, or null when none was picked. */
    @JvmStatic
    fun getSelectedRegion(tabbarId: String): String? = preferences().getString(SELECTED_REGION + tabbarId, null)

    /** Stores the region picked for the tab with this id; null forgets it. */
    @JvmStatic
    fun setSelectedRegion(tabbarId: String, regionId: String?) {
        // A null region removes the entry, so getSelectedRegion gives null again.
        preferences().edit().putString(SELECTED_REGION + tabbarId, regionId).apply()
    }

    private fun preferences(): SharedPreferences =
        ContextHolder.instance.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
