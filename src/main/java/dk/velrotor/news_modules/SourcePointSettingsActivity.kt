/*
 * Activity that opens the privacy manager on each resume, closes itself once consent is reported
 * or an error occurs, and disposes the consent library when it is destroyed.
 */
package dk.velrotor.news_modules

import android.app.Activity
import android.os.Bundle

open class SourcePointSettingsActivity : Activity(), SourcePointHandler.SpCallbackHandler {
    lateinit var spHandler: SourcePointHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spHandler = SourcePointHandler(this)
    }

    override fun onResume() {
        super.onResume()
        spHandler.loadSpPM()
    }

    override fun onDestroy() {
        super.onDestroy()
        spHandler.disposeSpMessage()
    }

    override fun onSpConsentReady() {
        finish()
    }

    override fun onSpError() {
        finish()
    }
}
