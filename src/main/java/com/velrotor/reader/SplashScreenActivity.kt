package com.velrotor.reader

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.AppPrefs

/**
 * Shows the splash layout, asks once for the notification permission (Android 13 and later) and
 * then hands over to doneWithSplash, where the app decides what follows the splash.
 */
abstract class SplashScreenActivity : AppCompatActivity() {

    lateinit var appResources: AppResources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on Application.onCreate having set up ContextHolder, which happens before any
        // activity is created.
        appResources = Application.getVR()
        setContentView(R.layout.activity_splash)
        loadAndShowSplash()
    }

    open fun loadAndShowSplash() {
        val appPrefs = AppPrefs.instance()
        if (!appPrefs.android13runtimeNotificationPermissionShown) {
            // Asked once; the flag is set when asking, so the consent callbacks can go on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The request does not wait for an answer: doneWithSplash runs right after it,
                // before the user answers.
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            }
            // This is set on every Android version, so the app asks at most once per install, even
            // if the device later moves to Android 13.
            appPrefs.android13runtimeNotificationPermissionShown = true
        }
        doneWithSplash()
    }

    abstract fun doneWithSplash()

    /** Opens this app's page in the store (the splash's update button and image). */
    fun openAppInGooglePlay(view: View?) {
        // Throws ActivityNotFoundException when no installed app handles the market scheme.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    open fun openMainActivity() {
        // The target activity is named only by a string, so a missing class shows up only at run
        // time, when startActivity throws.
        startActivity(Intent().setClassName(this, "dk.velrotor.news_modules.UniverseActivity"))
    }
}
