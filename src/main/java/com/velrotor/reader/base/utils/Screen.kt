package com.velrotor.reader.base.utils

import android.content.res.Configuration
import com.velrotor.reader.base.ContextHolder

/**
 * Both read application-wide resources, not those of an activity.
 */
object Screen {
    /** Big screens are the tablets (smallest width of at least 600dp). */
    @JvmStatic
    fun isBigScreen(): Boolean = ContextHolder.instance.appResources.isTablet

    /** Reads the current orientation of the application context. */
    @JvmStatic
    fun isInLandscape(): Boolean =
        ContextHolder.instance.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
