package com.velrotor.reader.base.utils

/**
 * Debug logging tagged by its source: a String is the tag itself, any other object gives its
 * class name.
 */
object Logging {
    @JvmStatic
    fun debug(source: Any, msg: String) {
        // The message is built by the caller even in release builds, where L.d drops it.
        L.d(source as? String ?: source.javaClass.simpleName, msg)
    }
}
