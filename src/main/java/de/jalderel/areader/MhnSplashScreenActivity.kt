/*
 * Runs the splash screen, waits for a SourcePointHandler consent callback, and then sends the user
 * to onboarding, to a rate-the-app dialog, or to the main activity. When the force-update flag and
 * the minimum SDK both match, doneWithSplash turns the splash into an update prompt, and both
 * consent callbacks return early, so the user stays on it. The consent message is loaded on every
 * resume and disposed of on destroy. Routing only goes ahead once the notification-permission flag
 * in AppPrefs is set. Launch counters and the first-launch time in the "app_rater" preferences
 * decide whether the rating dialog appears.
 */
package de.jalderel.areader

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.onboarding.util.OnBoardingUtil

import de.jalderel.areader.sourcepoint.SourcePointHandler

class MhnSplashScreenActivity : SplashScreenActivity(),
    SourcePointHandler.SpCallbackHandler {
    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs the
     * activity, which is the main thread, so posted dialog code runs on the UI thread.
     */
    private val handler = Handler()
    private var mStopped = false
    private var mUserClickedOnDynamicSplash = false
    private var sharedPreferences: SharedPreferences? = null
    private var mSplashStatusText: TextView? = null
    private var mSplashStatusLayout: LinearLayout? = null
    private var mSplashImage: ImageView? = null
    /**
     * Passes this activity as the target for the onSpConsentReady and onSpError callbacks.
     */
    private val spHandler = SourcePointHandler(this)

    override fun onStart() {
        super.onStart()
        mStopped = false
    }

    override fun onStop() {
        super.onStop()
        mStopped = true
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume lets the consent callbacks fire again after the activity comes
        // back to the foreground.
        spHandler.loadSpMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        spHandler.disposeSpMessage()
    }

    override fun loadAndShowSplash() {
        // The tap listener is registered before super shows the splash; doneWithSplash replaces it
        // with the Play Store listener when a forced update applies.
        mSplashImage = findViewById(dk.velrotor.archive.R.id.splash)
        if (mSplashImage != null) {
            mSplashImage!!.setOnClickListener { mUserClickedOnDynamicSplash = true }
        }
        super.loadAndShowSplash()
    }

    private fun shouldForceUpdate(): Boolean {
        // Both conditions must hold: for example, with the flag true and a minimum SDK of 33, a
        // device on SDK 31 gets false and normal routing continues.
        return Application.getVR().getBoolean(dk.velrotor.dfp.R.bool.force_update) && Build.VERSION.SDK_INT >= Application.getVR().getInteger(dk.velrotor.dfp.R.integer.force_update_min_sdk_of_new_app)
    }

    override fun doneWithSplash() {
        sharedPreferences =
            getSharedPreferences("onboarding_screen", MODE_PRIVATE)
        TrackingUtilities.trackScreenOpening("Splash")

        // If version check and app upgrade is enabled, open app in play store
        // instead of doing anything.
        if (shouldForceUpdate()) {
            // The !! assumes that loadAndShowSplash found the splash view.
            mSplashImage!!.setOnClickListener { openAppInGooglePlay(null) }

            // Show text and button "Please update app"
            mSplashStatusLayout = findViewById(dk.velrotor.archive.R.id.splash_status_layout)
            mSplashStatusText = findViewById(dk.velrotor.archive.R.id.splash_status_text)
            mSplashStatusText?.let {
                it.text = appResources.getText(dk.velrotor.archive.R.string.please_update_app)
            }
            mSplashStatusLayout?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<View>(dk.velrotor.archive.R.id.splash_open_play_store_button)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /*** SourcePoint callbacks for ready/error/consent ***/
    override fun onSpConsentReady() {
        // Keeps the update prompt on screen instead of navigating away.
        if (shouldForceUpdate()) {
            return
        }
        sharedPreferences =
            getSharedPreferences("onboarding_screen", MODE_PRIVATE)
        // If the flag is not set yet, nothing happens and the activity stays on the splash.
        if (AppPrefs.instance().android13runtimeNotificationPermissionShown) {
            val onboardingScreenShown: Boolean =
                sharedPreferences!!.getBoolean("onboarding_screen_shown", false)
            val onBoardingUtil = OnBoardingUtil(this, appResources)
            // The shown flag is written before finish(), so onboarding appears at most once across
            // launches.
            if (onBoardingUtil.isRequiredForDisplay && !onboardingScreenShown) {
                onBoardingUtil.showOnBoardingScreen()
                sharedPreferences!!.edit()
                    .putBoolean("onboarding_screen_shown", true).apply()
                finish()
                return
            }
            // When the dialog will be shown, navigation is left to the dialog's button and cancel
            // handlers.
            if (!rateThisAppSP()) {
                endSplashActivity()
            }
        }
    }

    /**
     * Routes the same way as onSpConsentReady, so a consent failure does not trap the user on the
     * splash.
     */
    override fun onSpError() {
        if (shouldForceUpdate()) {
            return
        }
        sharedPreferences =
            getSharedPreferences("onboarding_screen", MODE_PRIVATE)
        if (AppPrefs.instance().android13runtimeNotificationPermissionShown) {
            val onboardingScreenShown: Boolean =
                sharedPreferences!!.getBoolean("onboarding_screen_shown", false)
            val onBoardingUtil = OnBoardingUtil(this, appResources)
            if (onBoardingUtil.isRequiredForDisplay && !onboardingScreenShown) {
                onBoardingUtil.showOnBoardingScreen()
                sharedPreferences!!.edit()
                    .putBoolean("onboarding_screen_shown", true).apply()
                finish()
                return
            }
            if (!rateThisAppSP()) {
                endSplashActivity()
            }
        }
    }

    private fun endSplashActivity() {
        // Finishing after opening the main activity keeps the splash out of the back stack.
        super.openMainActivity()
        finish()
    }

    /**
     * SOURCEPOINT
     * Shows a dialog asking the user to rate the app.
     * @return true if the dialog will be shown
     */
    fun rateThisAppSP(): Boolean {
        // Returning false tells the caller to navigate straight away.
        if (!appResources.getBoolean(com.velrotor.reader.template.R.bool.sourcepoint_rate_this_app_enabled)) {
            return false
        }
        val prefs =
            getSharedPreferences("app_rater", MODE_PRIVATE)
        if (prefs.getBoolean("do_not_show_again", false)) {
            return false
        }
        val editor = prefs.edit()

        // Increment launch counter
        val launchCount = prefs.getLong("launch_count", 0) + 1
        editor.putLong("launch_count", launchCount)

        // Get date of first launch
        var dateFirstLaunch = prefs.getLong("date_first_launch", 0)
        // Zero means no first launch has been recorded yet, so the current time is stored on the
        // first qualifying call.
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = System.currentTimeMillis()
            editor.putLong("date_first_launch", dateFirstLaunch)
        }
        editor.apply()

        // Wait at least n days and m launches before opening
        val daysUntilPrompt =
            if (DebugPrefsUtil.getRateDaysUntil() == "DEFAULT") appResources.getInteger(dk.velrotor.dfp.R.integer.rate_this_app_days_until) else DebugPrefsUtil.getRateDaysUntil()
                .toInt()
        val launchesUntilPrompt =
            if (DebugPrefsUtil.getRateLaunchesUntil() == "DEFAULT") appResources.getInteger(dk.velrotor.dfp.R.integer.rate_this_app_launches_until) else DebugPrefsUtil.getRateLaunchesUntil()
                .toInt()
        if (launchCount >= launchesUntilPrompt) {
            // Multiplying by 86400000 converts days to milliseconds. For example, with 5 launches
            // and 3 days, the prompt appears from the fifth launch on, once 259,200,000 ms have
            // passed since the first launch.
            if (System.currentTimeMillis() >= dateFirstLaunch + daysUntilPrompt * 86400000L) {
                this.showRateDialogSP(editor)
                return true
            }
        }
        return false
    }

    /**
     * Shows the rate app dialog
     * @param editor editor of the rating preferences, used when the dialog gets disabled
     */
    private fun showRateDialogSP(editor: SharedPreferences.Editor) {
        val activity = this
        // Posting defers building the dialog until the current callback has returned.
        handler.post {
            val dialog =
                MaterialAlertDialogBuilder(activity, dk.velrotor.dfp.R.style.AlertDialogTheme)
                    .create()
            val title = appResources.getString(dk.velrotor.dfp.R.string.app_name)
            dialog.setTitle(
                appResources
                    .getString(dk.velrotor.archive.R.string.rate, title)
            )
            // Back presses still cancel the dialog, and the cancel listener then continues to the
            // main activity.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage(
                appResources
                    .getString(dk.velrotor.archive.R.string.rate_text_details, title)
            )

            // this button will be specific to the language. Trim any whitespace.
            val rateBtnText =
                activity.appResources.getString(
                    dk.velrotor.archive.R.string.rate,
                    ""
                )
            // Trims leading and trailing characters at or below a space; the "rate" string is
            // formatted with an empty title, so leftover spacing would otherwise show on the button.
            val trimmedRateBtnText = rateBtnText.trim { it <= ' ' }

            // the actual buttons
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                trimmedRateBtnText
            ) { dialog, which ->
                dialog.dismiss()
                // The opt-out is committed before navigating away.
                activity.disableDialog(editor)
                activity.endSplashActivity()
            }
            dialog.setButton(
                DialogInterface.BUTTON_NEUTRAL,
                activity.appResources.getString(dk.velrotor.archive.R.string.remind_me_later)
            ) { dialog, which ->
                dialog.dismiss()
                // "Remind me later" keeps the counters, so the dialog can reappear on the next
                // qualifying launch.
                activity.endSplashActivity()
            }
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                activity.appResources.getString(dk.velrotor.archive.R.string.no_thanks)
            ) { dialog, which ->
                activity.disableDialog(editor)
                dialog.dismiss()
                activity.endSplashActivity()
            }
            // A cancel is treated like "remind me later": the counters are kept and the app moves
            // on.
            dialog.setOnCancelListener { dialog ->
                dialog.dismiss()
                activity.endSplashActivity()
            }
            dialog.show()
        }
    }

    /**
     * commit() writes synchronously. Because do_not_show_again is checked first in rateThisAppSP,
     * the prompt is never offered again, and the removed counters would restart from zero if that
     * flag were ever cleared.
     */
    private fun disableDialog(editor: SharedPreferences.Editor?) {
        if (editor != null) {
            editor.putBoolean("do_not_show_again", true)
            editor.remove("date_first_launch")
            editor.remove("launch_count")
            editor.commit()
        }
    }
}
