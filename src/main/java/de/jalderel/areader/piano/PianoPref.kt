/*
 * Exposes the Piano access token kept under access_token in the piano_preferences store, with an
 * empty default.
 */
package de.jalderel.areader.piano

import com.velrotor.reader.Application
import com.velrotor.reader.base.preferences.Preferences

class PianoPref: Preferences(Application.getAppContext(), "piano_preferences") {

    companion object {
        fun instance() = PianoPref()
    }

    var accessToken by key("access_token", "")
}
