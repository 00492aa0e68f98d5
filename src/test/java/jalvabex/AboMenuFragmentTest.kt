package jalvabex

import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.Application
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.dfp.R
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity
import de.jalderel.areader.piano.PianoPref
import dk.velrotor.news_modules.SourcePointSettingsActivity
import dk.velrotor.news_modules.UniverseActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandIn

/** The abo menu as the main activity shows it when its tab is selected; tall enough for all rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class AboMenuFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<UniverseActivity>

    @Before
    fun start() = StandIn.ensureRunning()

    private fun signIn() = runBlocking {
        (app as Application).authenticateManager.validateUser("leser@example.org", "lesen123", null, null, null)
    }

    private fun openMenu(): AboMenuFragment {
        controller = Robolectric.buildActivity(UniverseActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation).selectedItemId = 1
        StandIn.waitUntil { rows().isNotEmpty() }
        return controller.get().supportFragmentManager.fragments.filterIsInstance<AboMenuFragment>().single()
    }

    private fun list() = controller.get().findViewById<RecyclerView>(R.id.abo_menu_rv)

    private fun rows() = list()?.let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.abo_menu_item_name_tv).text.toString() }
    } ?: emptyList()

    private fun click(row: String) {
        list().getChildAt(rows().indexOf(row)).performClick()
        StandIn.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
    }

    @Test
    fun rowsFollowSignInStateAndFlavor() {
        val fragment = openMenu()
        assertEquals(listOf("Anmelden", "Kundenservice", "Vorteilswelt", "Infowelt", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo"), rows())
        signIn()
        fragment.flavorName = "ommain"
        controller.pause().resume()
        StandIn.waitUntil { rows().size == 6 }
        assertEquals(listOf("Abmelden", "Kundenservice", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo"), rows())
    }

    @Test
    fun menuLeftForAnotherTabNoLongerTakesTheInsets() {
        val menu = openMenu().requireView()
        controller.get().findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation).selectedItemId = 0
        StandIn.waitUntil { menu.parent == null }
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 77, 0, 0)).build()
        val out = ViewCompat.dispatchApplyWindowInsets(controller.get().findViewById(android.R.id.content), insets)
        assertEquals(0, menu.findViewById<View>(R.id.appBarLayout).paddingTop)
        assertFalse(out.isConsumed)
    }

    @Test
    fun rowsStartTheirScreens() {
        openMenu()
        click("Infowelt")
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.epaper.example/infowelt?platform=android&app_id=${app.packageName}" +
            "&datenschutz=Datenschutzerkl%C3%A4rung&datenschutz_url=https%3A%2F%2Fwww.epaper.example%2Fdatenschutz",
            web.getStringExtra(WebActivity.EXTRA_URL))
        assertTrue(web.getBooleanExtra(WebActivity.EXTRA_HANDLES_LINKS, false))
        val page = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        assertEquals(web.getStringExtra(WebActivity.EXTRA_URL), shadowOf(page.findViewById<WebView>(com.velrotor.reader.R.id.web_view)).lastLoadedUrl)
        click("Kundenservice")
        assertEquals("https://www.epaper.example/kundenservice", shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL))
        click("Play Store Abo")
        val store = shadowOf(app).nextStartedActivity
        assertEquals("com.android.vending" to "https://www.epaper.example/abo-verwalten", store.`package` to store.dataString)
        click("Datenschutz")
        assertEquals(SourcePointSettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        click("Anmelden")
        assertEquals(LoginBuyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun contactMailHoldsDeviceVersionAndTokenClaims() {
        openMenu()
        click("Kontakt")
        val signedOut = supportMail()
        assertTrue(signedOut, signedOut.contains("E-Mail: null\n"))
        assertTrue(signedOut, signedOut.contains("Nutzerstatus: null\nNutzer-ID (sub): null\nAudience (aud): null\nGültig bis: null\n"))

        signIn()
        click("Kontakt")
        val body = supportMail()
        val device = Build.MANUFACTURER.replaceFirstChar { it.uppercaseChar() } + " " + Build.MODEL
        assertTrue(body, body.contains("Gerät: $device\n"))
        assertTrue(body, body.contains("App-Version: ${Application.getVersionName()} ${Application.getVersionCode()}\n"))
        assertTrue(body, body.contains("Token: ${UserPreferences.instance().getUserDataValue("access_token")}\n"))
        assertTrue(body, body.contains("E-Mail: leser@example.org\nToken:"))
        assertTrue(body, body.contains("Nutzerstatus: PNI1001\nNutzer-ID (sub): PNI1001\nAudience (aud): StandInApp01\n"))
        val date = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"
        assertTrue(body, Regex("Gültig bis: $date.*Nachname: Leser\nVorname: Lea\nErstellt am: $date.*Letzte Anmeldung: $date", RegexOption.DOT_MATCHES_ALL).containsMatchIn(body))
        assertTrue(body, body.endsWith("Nutzertyp: password"))
    }

    private fun supportMail(): String {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("epaper-service@epaper.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        return mail.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun signOutAsksThenLogsOut() {
        signIn()
        val token = UserPreferences.instance().getUserDataValue("access_token")!!
        PianoPref.instance().accessToken = token // as the app's start seeds it from the user data
        openMenu()
        list().getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        StandIn.waitUntil { dialog.isShowing }
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("leser@example.org"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil { rows().first() == "Anmelden" && PianoPref.instance().accessToken == "" }
        assertEquals(null, UserPreferences.instance().getUserDataValue("access_token"))
        val validation = URL("${StandIn.BASE_URL}/piano/identity/token/validation?client_id=StandInApp01").openConnection() as HttpURLConnection
        validation.setRequestProperty("Authorization", token)
        assertEquals(401, validation.responseCode)

        // Signed in again, the menu shown anew starts with Abmelden though the logout was posted.
        signIn()
        val navigation = controller.get().findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation)
        navigation.selectedItemId = 0
        navigation.selectedItemId = 1
        StandIn.waitUntil { rows().isNotEmpty() }
        assertEquals("Abmelden", rows().first())
    }
}
