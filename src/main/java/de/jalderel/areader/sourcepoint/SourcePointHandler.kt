/*
 * Drives the Sourcepoint consent library for one activity. A GDPR campaign config is built from
 * app resources, and the consent library is tied to the activity and to an inner client. The
 * public load methods show either the privacy manager or the consent message. When consent is
 * ready, the client derives the tracking setting from the Firebase vendor grant. If that setting
 * changed, it rebuilds the trackers, and it then notifies the activity if the activity implements
 * SpCallbackHandler. Consent views arrive through the client and are shown or removed through the
 * same library instance.
 */
package de.jalderel.areader.sourcepoint

import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.view.View
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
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
import dk.velrotor.dfp.R
import org.json.JSONObject

class SourcePointHandler(private val callingActivity: Activity) {
    val TAG = "SourcePointHandler"
    private val appResources = ContextHolder.instance.appResources
    /**
     * Both values feed the campaign in the config below. The config is built during construction,
     * so assigning new values to them afterwards does not change it.
     */
    var targetingValue = appResources.getString(R.string.sourcepoint_targeting_value)
    var pmid = appResources.getString(com.velrotor.reader.R.string.sourcepoint_pm_id)

    /**
     * Declaration order matters here: appResources, targetingValue and pmid must already be
     * initialized, because this block reads them while the object is constructed.
     */
    private val sourcePointConfig = config {
        accountId = appResources.getInteger(com.velrotor.reader.R.integer.sourcepoint_account_id)
        propertyId = appResources.getInteger(com.velrotor.reader.R.integer.sourcepoint_property_id)
        propertyName = appResources.getString(com.velrotor.reader.R.string.sourcepoint_property_name)
        messLanguage = MessageLanguage.GERMAN
        +SpCampaign(
            targetingParams = listOf(TargetingParam("app", targetingValue)),
            pmId = pmid,
            campaignType = CampaignType.GDPR
        )
    }

    // This handles the obscure way to manage the SourcePoint consent screen.
    // The magic allows the callingActivity to implement the reactions on load and errors!
    interface SpCallbackHandler {
        fun onSpConsentReady()
        fun onSpError()
    }
    private var spCallbackHandler: SpCallbackHandler? = null
    /**
     * The callback target is fixed at construction. If the activity does not implement
     * SpCallbackHandler, the ready and error notifications are skipped.
     */
    init {
        if (callingActivity is SpCallbackHandler) {
            spCallbackHandler = callingActivity
        }
    }

    /**
     * The privacy manager id is read from resources again rather than from pmid, so a value
     * assigned to pmid has no effect here.
     */
    fun loadSpPM() {
        spConsentLib.loadPrivacyManager(appResources.getString(com.velrotor.reader.R.string.sourcepoint_pm_id), CampaignType.GDPR)
    }

    fun loadSpMessage() {
        // The message id joins a resource string and the device ANDROID_ID with an underscore, for
        // example name_abc123, so each device gets its own id.
        val androidId = Settings.Secure.getString(ContextHolder.instance.context.contentResolver, Settings.Secure.ANDROID_ID)
        val messageId = appResources.getString(dk.velrotor.archive.R.string.sourcepoint_webview_consent_app_name) + "_" + androidId
        spConsentLib.loadMessage(messageId)
    }

    fun disposeSpMessage() = spConsentLib.dispose()

    /**
     * This is declared after sourcePointConfig, so the config is already set whenever this block
     * reads it. The client it receives reaches the handler's activity and callback.
     */
    private val spConsentLib by spConsentLibLazy {
        activity = callingActivity
        spClient = LocalClient()
        spConfig = sourcePointConfig
    }

    inner class LocalClient: SpClient {
        override fun onConsentReady(consent: SPConsents) {
            val appPrefs = AppPrefs.instance()
            val enabledBefore = appPrefs.trackingEnabled
            val openGdpr = consent.gdpr
            val openGdprConsent = openGdpr?.consent
            val openGdprConsentGrant = if(openGdpr != null) openGdprConsent?.grants else null
            val firebaseVendorString = appResources.getString(com.velrotor.reader.R.string.sourcepoint_vendor_firebase)
            // Tracking is on only when the gdpr grants map holds the Firebase vendor key with
            // granted set to true. A missing gdpr part, consent, grants map or key, or a null
            // grant, gives false.
            val enabledAfter = if (openGdprConsentGrant != null && openGdprConsentGrant.containsKey(firebaseVendorString)) {
                openGdprConsentGrant[firebaseVendorString]?.granted == true
            } else {
                false
            }
            // Trackers are rebuilt only on a change, for example from false to true after the user
            // accepts the Firebase vendor. An unchanged setting skips the UI thread work entirely.
            if (enabledAfter != enabledBefore) {
                callingActivity.runOnUiThread {
                    appPrefs.trackingEnabled = enabledAfter
                    // The preference is written before setupTrackers runs, so the trackers rebuilt
                    // there are created with the new setting already in place.
                    TrackingUtilities.getTrackers().forEach {
                        it.enableTracking(false)
                    }
                    TrackingUtilities.clear()
                    TrackingUtilities.setupTrackers(callingActivity.applicationContext)
                }
            }
            // This call is not inside the UI thread block, so the activity may be notified before
            // the tracking change has been applied.
            spCallbackHandler?.onSpConsentReady()
        }
        /**
         * The action is logged and then handed back unchanged.
         */
        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            Log.i(TAG, "ActionType: ${consentAction.actionType}")
            return consentAction
        }
        /**
         * The full error is always logged, and the message line is added only when it is non-null.
         * Either way, the activity is told through onSpError.
         */
        override fun onError(error: Throwable) {
            val errorMsg = error.message
            if (errorMsg != null) {
                L.e(TAG, "Something went wrong error message: $errorMsg")
                L.e(TAG,"Something went wrong: $error")
            } else {
                L.e(TAG,"Something went wrong: $error")
            }
            spCallbackHandler?.onSpError()
        }
        override fun onSpFinished(consents: SPConsents) {
        }
        /**
         * The library hands its consent views to this client, which passes them back to the same
         * library instance to show or remove.
         */
        override fun onUIFinished(view: View) {
            spConsentLib.removeView(view)
        }

        override fun onUIReady(view: View) {
            spConsentLib.showView(view)
        }

        override fun onNoIntentActivitiesFound(url: String) {
        }
        @Deprecated("onMessageReady callback will be removed in favor of onUIReady. Currently this callback is disabled.")
        override fun onMessageReady(message: JSONObject) {
        }
        override fun onNativeMessageReady(
            message: MessageStructure,
            messageController: NativeMessageController
        ) {
        }
    }
}
