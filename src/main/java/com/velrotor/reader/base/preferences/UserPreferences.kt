package com.velrotor.reader.base.preferences

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * The signed-in user's credentials and the user data the sign-in service returned (access_token,
 * uid, external_id, access_type, ...). The user data lives in its own store, one entry per key.
 */
class UserPreferences(context: Context) : Preferences(context, "user_preferences") {

    /**
     * A store of its own, so clearUserData leaves the credentials and clearCredentials leaves the
     * user data.
     */
    private val userData = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)

    var username by key("username", null)

    var password by key("password", null)

    /**
     * Both must be non-blank; a name with an empty password counts as no credentials.
     */
    val hasCredentials: Boolean
        get() = !username.isNullOrBlank() && !password.isNullOrBlank()

    fun getUserDataValue(key: String): String? = userData.getString(key, null)

    /** A null value removes the key. */
    fun saveUserData(key: String, value: String?) {
        userData.edit().putString(key, value).apply()
    }

    /** Replaces the whole user data with the given map. */
    fun saveUserData(data: Map<String, String?>) {
        // The editor applies clear() before the puts of the same commit, so the new entries
        // survive; a null value in the map is simply not written.
        val editor = userData.edit().clear()
        data.forEach { (key, value) -> editor.putString(key, value) }
        editor.apply()
    }

    fun clearCredentials() {
        username = null
        password = null
    }

    fun clearUserData() {
        userData.edit().clear().apply()
    }

    companion object {
        /**
         * Each call builds a new UserPreferences over the same stores of the ContextHolder's
         * context.
         */
        @JvmStatic
        fun instance() = UserPreferences(ContextHolder.instance.context)
    }
}
