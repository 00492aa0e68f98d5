package com.velrotor.reader.base

import android.content.Context
import android.content.res.Resources

/**
 * The app's resources, plus isTablet. It shares the assets of the given context and takes its
 * display metrics and configuration as they are when it is created.
 */
@Suppress("DEPRECATION")
class AppResources(context: Context) :
    Resources(context.resources.assets, context.resources.displayMetrics, context.resources.configuration) {

    /**
     * A device counts as a tablet when its smallest width is at least 600dp, whatever the
     * orientation.
     */
    val isTablet: Boolean
        get() = configuration.smallestScreenWidthDp >= 600
}
