/*
 * Wraps the Sourcepoint consent library for one activity. It builds a GDPR campaign config from
 * app resources, creates the consent library lazily for that activity, and offers calls to show
 * the consent message or the privacy manager and to dispose the library. Library events arrive in
 * the inner LocalClient. It syncs the stored tracking preference with the consent granted for one
 * vendor, shows and removes the library's views, and forwards completion or failure to the
 * activity when the activity implements SpCallbackHandler.
 */
package dk.velrotor.news_modules

import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.view.View
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign
import com.sourcepoint.cmplibrary.model.exposed.TargetingParam
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.L
import org.json.JSONObject

@Suppress("DEPRECATION")
class SourcePointHandler(private val callingActivity: Activity) {
    val TAG: String = "SourcePointHandler"

    /**
     * Callbacks for the hosting activity, invoked from LocalClient after the library reports
     * consent or an error.
     */
    interface SpCallbackHandler {
        fun onSpConsentReady()
        fun onSpError()
    }

    /**
     * Must stay declared above the properties below, because their initializers read it in
     * declaration order during construction.
     */
    private val appResources = ContextHolder.instance.appResources
    /**
     * Read into the campaign config once, during construction; reassigning targetingValue or pmid
     * afterwards doesn't change sourcePointConfig.
     */
    var targetingValue = appResources.getString(R.string.sourcepoint_targeting_value)
    var pmid = appResources.getString(R.string.sourcepoint_pm_id)
    private val sourcePointConfig = config {
        accountId = appResources.getInteger(R.integer.sourcepoint_account_id)
        propertyId = appResources.getInteger(R.integer.sourcepoint_property_id)
        propertyName =
            appResources.getString(R.string.sourcepoint_property_name)
        messLanguage = MessageLanguage.GERMAN
        +SpCampaign(
            targetingParams = listOf(TargetingParam("app", targetingValue)),
            campaignType = CampaignType.GDPR,
            pmId = pmid
        )
    }

    /**
     * Created on first access, so the activity and client are bound only when a load or dispose
     * method first runs; calling disposeSpMessage on an unused handler creates the library first.
     */
    private val spConsentLib: SpConsentLib by spConsentLibLazy {
        activity = callingActivity
        spClient = LocalClient()
        spConfig = sourcePointConfig
    }

    private var spCallbackHandler: SpCallbackHandler? = null

    /**
     * Callbacks are delivered only when the activity implements SpCallbackHandler; otherwise
     * consent and error events run only their local handling.
     */
    init {
        if (callingActivity is SpCallbackHandler) {
            spCallbackHandler = callingActivity
        }
    }

    fun loadSpPM() {
        // Reads the privacy manager id from resources rather than from pmid, so a reassigned pmid
        // has no effect here.
        spConsentLib.loadPrivacyManager(
            pmId = appResources.getString(R.string.sourcepoint_pm_id),
            campaignType = CampaignType.GDPR
        )
    }

    fun loadSpMessage() {
        val android_id = Settings.Secure.getString(
            ContextHolder.instance.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Joins an app name resource and the device's ANDROID_ID with an underscore, e.g. name "X"
        // and id "abc" give "X_abc", and passes the result to loadMessage.
        val description =
            appResources.getString(com.velrotor.reader.R.string.sourcepoint_webview_consent_app_name) + "_" + android_id
        spConsentLib.loadMessage(description)
    }

    fun disposeSpMessage() {
        spConsentLib.dispose()
    }

    inner class LocalClient : SpClient {
        override fun onConsentReady(consent: SPConsents) {
            val prefs = AppPrefs.instance()
            val oldApproval: Boolean = prefs.trackingEnabled

            val spGdpr = consent.gdpr
            val purposeGrants = spGdpr?.consent?.grants
            val firebaseKey = appResources.getString(R.string.sourcepoint_vendor_firebase)
            // Tracking counts as approved only when the GDPR grants contain the vendor key from
            // resources and that entry is granted; a missing gdpr section, grants map or key all
            // give false.
            val newApproval: Boolean = if (purposeGrants?.containsKey(firebaseKey) == true) {
                purposeGrants[firebaseKey]?.granted ?: false
            } else {
                false
            }
            // Trackers are rebuilt only on a change. For example, if the stored value is true and
            // the key is absent, newApproval is false, so the pref becomes false and the trackers
            // are cleared and set up again. Equal values leave them untouched.
            if (newApproval != oldApproval) {
                prefs.trackingEnabled = newApproval
                TrackingUtilities.clear()
                TrackingUtilities.setupTrackers(callingActivity.applicationContext)
            }
            // Called on every consent result, whether or not the approval changed.
            spCallbackHandler?.onSpConsentReady()
        }

        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            Log.i(TAG, "ActionType: ${consentAction.actionType}")
            return consentAction
        }

        override fun onMessageReady(message: JSONObject) {}
        override fun onError(error: Throwable) {
            // Falls back to the throwable's own string when it has no message.
            if (error.message != null) {
                L.e(TAG, "Something went wrong: " + error.message)
            } else {
                L.e(TAG, "Something went wrong: $error")
            }
            spCallbackHandler?.onSpError()
        }

        override fun onUIFinished(view: View) {
            // The library hands over its consent view; it is attached in onUIReady and removed
            // here once the UI is finished.
            spConsentLib.removeView(view)
        }

        override fun onUIReady(view: View) {
            spConsentLib.showView(view)
        }

        override fun onSpFinished(sPConsents: SPConsents) {}
        override fun onNoIntentActivitiesFound(url: String) {}
        override fun onNativeMessageReady(
            message: MessageStructure,
            messageController: NativeMessageController
        ) {
        }
    }
}
