/*
 * Runs ApplicationMHN.onCreate again after a test has changed the stored user state, then reads
 * the stored password, the user data and the Piano token. signIn stores a token through the real
 * authenticate manager. newPianoToken waits for onCreate's asynchronous work to replace the Piano
 * token.
 */
package de.jalderel.areader

import android.os.Looper
import com.velrotor.reader.base.preferences.UserPreferences
import de.jalderel.areader.piano.PianoPref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The app's start (run again with the stored state a test sets) against the stand-in Piano and sign-in services. */
@RunWith(RobolectricTestRunner::class)
class ApplicationMHNTest {

    private val app = RuntimeEnvironment.getApplication() as ApplicationMHN
    private val user = UserPreferences.instance()
    private val piano = PianoPref.instance()

    @Before
    fun server() = StandIn.ensureRunning()

    /**
     * Blocks until validateUser finishes and returns the access token it stored. The !! fails the
     * test if no token was saved.
     */
    private fun signIn(name: String, password: String): String {
        runBlocking { app.authenticateManager.validateUser(name, password, null, null, null) }
        return user.getUserDataValue("access_token")!!
    }

    /**
     * Waits until the Piano token is non-blank and differs from old. A blank or unchanged token
     * keeps it waiting.
     */
    private fun newPianoToken(old: String) = StandIn.waitUntil { piano.accessToken.let { !it.isNullOrBlank() && it != old } }

    @Test
    fun startValidatesStoredTokenAndSeedsOnlyBlankPassword() {
        val signInToken = signIn("leser@example.org", "lesen123")
        app.onCreate()
        // A non-blank stored password survives the start unchanged.
        assertEquals("lesen123", user.password)
        newPianoToken(signInToken)

        // With a blank password, the start fills the password with the sign-in token.
        user.password = ""
        app.onCreate()
        assertEquals(signInToken, user.password)
    }

    @Test
    fun expiredTokenStartsBackgroundLoginOnlyWithCredentials() {
        val expired = signIn("abgelaufen@example.org", "alt123")
        // Without a username there are no credentials for a background login.
        user.username = null
        app.onCreate()
        // Gives any background work a second, then runs the main looper so that posted work also
        // ends. Both tokens must still hold the expired value.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(expired, piano.accessToken)
        assertEquals(expired, user.getUserDataValue("access_token"))

        // With name and password stored again, the same start must fetch a new token and copy it
        // into the Piano preferences.
        user.username = "abgelaufen@example.org"
        user.password = "alt123"
        app.onCreate()
        newPianoToken(expired)
        assertEquals(user.getUserDataValue("access_token"), piano.accessToken)
    }
}
