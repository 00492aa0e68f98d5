/*
 * Opens the brochure viewer activity from intents and checks which URL its WebView loads. When the
 * browser configuration asks for an offline document, the viewer shows a stored HTML file instead
 * of the brochure URL. The same choice must survive recreation from a saved-state Bundle alone.
 */
package de.sollazo.weekliwebwidgets.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.webkit.WebView
import de.sollazo.weekliwebwidgets.R
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity.BROCHURE_URL_TAG
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity.DOCUMENT_BROWSER_CONF_TAG
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity.IDENTIFIER_TAG
import de.sollazo.weekliwebwidgets.activities.WISWebDocumentActivity.PRODUCT_TYPE_TAG
import de.sollazo.weekliwebwidgets.download.WISDocumentBrowserConf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WISWebDocumentActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun shown(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.wvBrochureView)).lastLoadedUrl

    @Test
    fun storedDocumentWhenConfAsksElseUrlAndStateKeptAcrossRecreation() {
        // The path contains the product type 1 and the identifier 42 that the intent carries, and
        // the viewer is expected to find the document there.
        val document = File(app.filesDir, "wis/1/42.html").apply { parentFile!!.mkdirs(); writeText("<p>Prospekt</p>") }
        val url = "http://127.0.0.1:8089/sollazo/kiosk"
        // Builds the viewer intent. offline decides whether the configuration asks for the stored
        // document on open.
        fun intent(offline: Boolean) = Intent(app, WISWebDocumentActivity::class.java)
            .putExtra(BROCHURE_URL_TAG, url).putExtra(IDENTIFIER_TAG, 42).putExtra(PRODUCT_TYPE_TAG, 1)
            .putExtra(DOCUMENT_BROWSER_CONF_TAG, WISDocumentBrowserConf().apply {
                webContentFailedText = "Nicht geladen"
                isLoadOfflineDocumentOnOpenDocumentViewer = offline
            })

        // Without the offline flag, the brochure URL is loaded even though the file exists.
        assertEquals(url, shown(Robolectric.buildActivity(WISWebDocumentActivity::class.java, intent(false)).setup().get()))
        val controller = Robolectric.buildActivity(WISWebDocumentActivity::class.java, intent(true)).setup()
        assertEquals(Uri.fromFile(document).toString(), shown(controller.get()))

        // Recreated from its saved state alone, passed through a Parcel as the system keeps it.
        val parcel = Parcel.obtain()
        // Writing and reading the Bundle through a Parcel forces its contents to be serialized, as
        // the system does with saved state.
        parcel.writeBundle(Bundle().also { controller.saveInstanceState(it) })
        parcel.setDataPosition(0)
        // The class loader is needed to read the WISDocumentBrowserConf stored in the Bundle.
        val state = parcel.readBundle(WISDocumentBrowserConf::class.java.classLoader)
        // The new intent has no extras, so the stored document can come only from the saved state.
        val recreated = Robolectric.buildActivity(WISWebDocumentActivity::class.java, Intent(app, WISWebDocumentActivity::class.java))
            .setup(state).get()
        assertEquals(Uri.fromFile(document).toString(), shown(recreated))
    }
}
