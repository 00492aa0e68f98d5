package com.velrotor.reader.base.utils

import android.content.Context
import android.net.ConnectivityManager
import com.velrotor.reader.base.ContextHolder

object NetworksUtility {
    /**
     * True when the active network is connected. Safe to call from any thread.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            ContextHolder.instance.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which reads as false. Connected does not prove the
        // internet is reachable.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
