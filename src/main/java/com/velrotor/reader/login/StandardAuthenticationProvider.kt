package com.velrotor.reader.login

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * The sign-in behaviour an app can extend: the extra sent with a login and what a logout clears.
 */
open class StandardAuthenticationProvider {

    /**
     * The base extra in query form: platform and app id, plus the alternative input when given,
     * e.g. "platform=android&app_id=com.example&alternative_input=1234".
     */
    open fun composeExtra(alternativeInput: String?): String {
        // Uri.encode escapes '&' and '=', so the package name or input cannot add parameters of
        // their own.
        val extra = "platform=android&app_id=" + Uri.encode(ContextHolder.instance.context.packageName)
        // An empty input is left out just like null.
        return if (alternativeInput.isNullOrEmpty()) extra else extra + "&alternative_input=" + Uri.encode(alternativeInput)
    }

    /** Forgets the stored credentials and user data. */
    open fun onLogout(activity: FragmentActivity) {
        val userPreferences = UserPreferences.instance()
        // Credentials and user data live in separate stores, so both are cleared.
        userPreferences.clearCredentials()
        userPreferences.clearUserData()
    }
}
