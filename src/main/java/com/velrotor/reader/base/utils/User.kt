package com.velrotor.reader.base.utils

import com.velrotor.reader.base.preferences.UserPreferences

/**
 * Each call builds a new UserPreferences over the shared store.
 */
object User {
    /** The stored user name of the signed-in user, or null. */
    @JvmStatic
    fun getUsername(): String? = UserPreferences.instance().username
}
