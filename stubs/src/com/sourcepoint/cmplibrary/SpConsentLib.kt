// Stand-in for the Sourcepoint CMP library (com.sourcepoint.cmplibrary), written from the app's callers:
// a consent service on the device that shows its own consent view and keeps the choice per property.
package com.sourcepoint.cmplibrary

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.creation.SpConfig
import com.sourcepoint.cmplibrary.data.network.util.CampaignType
import com.sourcepoint.cmplibrary.model.ActionType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.GdprConsent
import com.sourcepoint.cmplibrary.model.exposed.GdprConsents
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.VendorGrant
import java.io.IOException
import org.json.JSONObject

/**
 * Runs each load on the main thread, posting it through the handler when called from another
 * thread. A load checks the network, the activity's state and the config, then reads the vendor
 * list from the bundled JSON resource; a failed check, a failed read or, for loadPrivacyManager, a
 * missing campaign of the asked type is reported through onError. With an answer already stored
 * under "consent_" plus the property name, that answer becomes one grant per vendor and is
 * reported at once; otherwise a view with Accept all and Reject all buttons goes to onUIReady, and
 * a tap stores the answer and reports the action, the finished UI and the consents. Once dispose
 * has set the disposed flag, no callback reaches the client.
 */
class SpConsentLib(
    private val activity: Activity,
    private val spClient: SpClient,
    private val spConfig: SpConfig,
) {
    private class Vendor(val id: String, val name: String)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private var disposed = false
    private var consentView: View? = null

    /**
     * Shows the consent view unless a choice is stored for the property; then the stored consent is
     * reported at once. The choice is kept per property on this device, so [authId] selects nothing.
     */
    fun loadMessage(authId: String) = onMain {
        val pmId = spConfig.campaigns.firstOrNull { it.campaignType == CampaignType.GDPR }?.pmId
        val vendors = vendorsForLoad(pmId) ?: return@onMain
        if (prefs.contains(choiceKey())) {
            val consents = consents(vendors, prefs.getBoolean(choiceKey(), false))
            report { onConsentReady(consents) }
            report { onSpFinished(consents) }
        } else {
            report { onUIReady(createView(vendors)) }
        }
    }

    /**
     * Always shows the consent view, so the user can change a stored choice.
     */
    fun loadPrivacyManager(pmId: String, campaignType: CampaignType) = onMain {
        val campaign = spConfig.campaigns.firstOrNull { it.campaignType == campaignType }
        if (campaign == null) {
            report { onError(IllegalStateException("No $campaignType campaign in the config")) }
            return@onMain
        }
        val vendors = vendorsForLoad(pmId) ?: return@onMain
        report { onUIReady(createView(vendors)) }
    }

    /**
     * Stops all further callbacks and takes down a consent view still shown.
     */
    fun dispose() {
        disposed = true
        mainHandler.removeCallbacksAndMessages(null)
        consentView?.let { removeView(it) }
        consentView = null
    }

    fun showView(view: View) {
        if (view.parent == null) {
            activity.addContentView(
                view,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }
    }

    fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private inline fun report(callback: SpClient.() -> Unit) {
        if (!disposed) spClient.callback()
    }

    private fun choiceKey() = "consent_" + spConfig.propertyName

    /**
     * Checks that a load can be completed (the consent service needs the network) and reads the
     * vendor list; reports onError and answers null when it can't.
     */
    @Suppress("DEPRECATION")
    private fun vendorsForLoad(pmId: String?): List<Vendor>? {
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val problem = when {
            network?.isConnected != true -> "No network connection"
            activity.isFinishing || activity.isDestroyed -> "The activity is finishing"
            spConfig.accountId == null -> "The config lacks the account id"
            spConfig.propertyName.isNullOrBlank() -> "The config lacks the property name"
            pmId.isNullOrBlank() -> "The config lacks the privacy manager id"
            else -> null
        }
        if (problem != null) {
            report { onError(IllegalStateException(problem)) }
            return null
        }
        return try {
            readVendors()
        } catch (e: Exception) {
            report { onError(e) }
            null
        }
    }

    private fun readVendors(): List<Vendor> {
        val stream = SpConsentLib::class.java.getResourceAsStream(VENDOR_LIST)
            ?: throw IOException("Vendor list $VENDOR_LIST not found")
        val array = JSONObject(stream.use { it.readBytes().decodeToString() }).getJSONArray("vendors")
        return (0 until array.length()).map {
            val vendor = array.getJSONObject(it)
            Vendor(vendor.getString("id"), vendor.getString("name"))
        }
    }

    private fun consents(vendors: List<Vendor>, accepted: Boolean) =
        SPConsents(GdprConsents(GdprConsent(vendors.associate { it.id to VendorGrant(accepted) })))

    private fun createView(vendors: List<Vendor>): View {
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val view = LinearLayout(activity)
        view.orientation = LinearLayout.VERTICAL
        view.gravity = Gravity.CENTER
        view.setPadding(padding, padding, padding, padding)
        view.setBackgroundColor(Color.WHITE)
        // Keeps touches from reaching the screen below.
        view.isClickable = true
        view.addView(TextView(activity).apply {
            setTextColor(Color.BLACK)
            text = "We and our partners (" + vendors.joinToString { it.name } +
                ") would like to use your data for analytics and advertising. Do you agree?"
        })
        view.addView(Button(activity).apply {
            text = "Accept all"
            setOnClickListener { choose(view, vendors, true) }
        })
        view.addView(Button(activity).apply {
            text = "Reject all"
            setOnClickListener { choose(view, vendors, false) }
        })
        consentView = view
        return view
    }

    private fun choose(view: View, vendors: List<Vendor>, accepted: Boolean) {
        if (disposed) return
        prefs.edit().putBoolean(choiceKey(), accepted).apply()
        report { onAction(view, ConsentAction(if (accepted) ActionType.ACCEPT_ALL else ActionType.REJECT_ALL)) }
        report { onUIFinished(view) }
        consentView = null
        val consents = consents(vendors, accepted)
        report { onConsentReady(consents) }
        report { onSpFinished(consents) }
    }

    private companion object {
        const val PREFS_NAME = "sp_consent_lib"
        const val VENDOR_LIST = "/sourcepoint/vendors.json"
    }
}
