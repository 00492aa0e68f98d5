package com.velrotor.reader.base.utils

import android.util.Log
import com.velrotor.reader.base.BuildConfig

/**
 * Log wrapper. Debug and info messages are written only in debug builds; warnings and errors
 * always.
 */
object L {
    private const val DEFAULT_TAG = "VelrotorReader"

    /**
     * BuildConfig.DEBUG is a compile-time constant, so in release builds d and i write nothing.
     */
    @JvmStatic
    fun isLog(): Boolean = BuildConfig.DEBUG

    @JvmStatic
    fun d(tag: String?, msg: String) {
        // A null tag falls back to DEFAULT_TAG.
        if (isLog()) Log.d(tag ?: DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun i(tag: String?, msg: String) {
        if (isLog()) Log.i(tag ?: DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String) {
        Log.w(tag ?: DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String) {
        Log.e(tag ?: DEFAULT_TAG, msg)
    }
}
