/*
 * Extends the standard login provider with Piano token handling. When it composes the extra
 * string, it appends the stored Piano access token, copying the token from user data first if the
 * Piano store holds none. On logout, it starts an asynchronous Piano logout request and then runs
 * the parent logout at once. Success, an error status and a network failure all empty the stored
 * token.
 */
package de.jalderel.areader.piano

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.template.R
import de.jalderel.areader.ApplicationMHN
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PianoAuthProvider(): StandardAuthenticationProvider() {

    private val TAG = PianoAuthProvider::class.simpleName

    override fun composeExtra(alternativeInput: String?): String {
        val extra = super.composeExtra(alternativeInput)
        val userPreferences = UserPreferences.instance()
        val pianoPref = PianoPref.instance()
        // A null or blank Piano token is replaced from user data, so a Piano token that is already
        // stored wins over the user data value.
        if(pianoPref.accessToken.isNullOrBlank()) {
            if(!userPreferences.getUserDataValue("access_token").isNullOrBlank()) {
                pianoPref.accessToken = userPreferences.getUserDataValue("access_token")
            }
        }
        // A null token leaves extra unchanged, but any non-null value is appended, including a
        // blank one.
        pianoPref.accessToken?.let {
            return extra + "&access_token=" + it
        }
        return extra
    }

    override fun onLogout(activity : FragmentActivity) {
        val appResources = ContextHolder.instance.getAppResources()
        val app_id = appResources.getString(R.string.piano_app_id)
        // If the user data has no token, an empty string is sent as the token.
        val token = UserPreferences.instance().getUserDataValue("access_token") ?: ""
        val api_token = appResources.getString(R.string.piano_api_token)
        ApplicationMHN.pianoRetrofit.create(PianoApi::class.java).logout(app_id, token, api_token).enqueue(
            object : Callback<LogoutResponse> {
                override fun onResponse(call: Call<LogoutResponse>, response: Response<LogoutResponse>) {
                    if(response.isSuccessful()) {
                        Log.d(TAG,"logout was successful!")
                        PianoPref.instance().accessToken = ""
                    } else {
                        Log.d(TAG, "logout was unsuccessful!")
                        // The request URL carries the tokens, so only the status code is logged
                        Log.d(TAG, "response: " + response.code())
                        PianoPref.instance().accessToken = ""
                    }
                }
                override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
                    Log.d(TAG, "error in logout request!")
                    Log.d(TAG, "error: " + t.message)
                    PianoPref.instance().accessToken = ""
                }
            }
        )

        // This runs without waiting for the Piano request, so the token is cleared later, in
        // whichever callback fires.
        super.onLogout(activity)
    }
}
