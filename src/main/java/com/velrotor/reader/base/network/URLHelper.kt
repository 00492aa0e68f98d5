package com.velrotor.reader.base.network

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.Replace

/**
 * Placeholders are written in brackets, e.g. "p=[PLATFORM]" becomes "p=android"; a url without
 * them is returned as it is.
 */
object URLHelper {
    const val PLATFORM = "PLATFORM"
    const val APP_ID = "APP_ID"

    /** Fills the [PLATFORM] and [APP_ID] placeholders of the url; a null url gives "". */
    @JvmStatic
    fun enrichUrl(url: String?): String = if (url == null) "" else enrichUrl(Replace(url)).format().toString()

    /** Adds the [PLATFORM] ("android") and [APP_ID] (the package name) values to the replacement. */
    @JvmStatic
    fun enrichUrl(replace: Replace): Replace =
        replace.replaceOptional(PLATFORM, "android")
            .replaceOptional(APP_ID, ContextHolder.instance.context.packageName)
}
