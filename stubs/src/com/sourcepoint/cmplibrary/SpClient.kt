// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

/**
 * Callbacks of [SpConsentLib], all called on the main thread.
 */
interface SpClient {
    fun onConsentReady(consent: SPConsents)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    @Deprecated("onMessageReady callback will be removed in favor of onUIReady. Currently this callback is disabled.")
    fun onMessageReady(message: JSONObject)
    fun onError(error: Throwable)
    fun onUIFinished(view: View)
    fun onUIReady(view: View)
    fun onSpFinished(sPConsents: SPConsents)
    fun onNoIntentActivitiesFound(url: String)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
}

/**
 * Controls a message the client draws itself. This stand-in only shows its own view, so it never
 * hands one out.
 */
interface NativeMessageController
