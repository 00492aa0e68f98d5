/*
 * Checks how PianoAuthProvider builds the login extra and how logout clears the Piano token. The
 * extra is the standard provider's extra plus an access_token parameter. The parameter comes from
 * PianoPref, and from user data when PianoPref has none. Logout is checked both for a token the
 * Piano server accepts and for one it refuses.
 */
package de.jalderel.areader.piano

import androidx.fragment.app.FragmentActivity
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.StandardAuthenticationProvider
import de.jalderel.areader.ApplicationMHN
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class PianoAuthProviderTest {

    private val app = RuntimeEnvironment.getApplication() as ApplicationMHN
    private val user = UserPreferences.instance()
    private val piano = PianoPref.instance()

    @Test
    fun loginExtraCarriesPianoTokenRefilledFromUserData() {
        // The standard provider's extra for the same id is the prefix the Piano provider must
        // keep.
        val base = StandardAuthenticationProvider().composeExtra("42")
        val provider = PianoAuthProvider()
        // With no token anywhere, the parameter is present with an empty value.
        assertEquals("$base&access_token=", provider.composeExtra("42"))

        user.saveUserData("access_token", "user-token")
        // The token is taken from user data and also written into PianoPref.
        assertEquals("$base&access_token=user-token", provider.composeExtra("42"))
        assertEquals("user-token", piano.accessToken)

        // Once PianoPref holds a token of its own, it takes precedence over the one in user data.
        piano.accessToken = "piano-token"
        assertEquals("$base&access_token=piano-token", provider.composeExtra("42"))
    }

    @Test
    fun logoutClearsPianoTokenOnSuccessAndOnRefusal() {
        StandIn.ensureRunning()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        runBlocking { app.authenticateManager.validateUser("leser@example.org", "lesen123", null, null, null) }
        piano.accessToken = user.getUserDataValue("access_token")
        // Local credentials and the user token are gone as soon as logout returns. The Piano token
        // is cleared later, so the test waits for "".
        app.authenticateManager.logout(activity)
        assertFalse(user.hasCredentials)
        assertNull(user.getUserDataValue("access_token"))
        StandIn.waitUntil { piano.accessToken == "" }

        // A token the Piano server does not know is refused (400); the local token goes all the same.
        user.saveUserData("access_token", "unknown-token")
        piano.accessToken = "unknown-token"
        app.authenticateManager.logout(activity)
        StandIn.waitUntil { piano.accessToken == "" }
    }
}
