/*
 * Shows a tappable button that starts an activity, loaded by class name, and passes it the
 * configured external application id. initialize reads the id and the image sources from the
 * configuration. The id falls back to a string resource, and the drawable names fall back to fixed
 * names. It calls contentReady only when an id is present. bindViewHolder picks one image source
 * by tablet landscape, tablet portrait or phone. A source containing "http" loads in a web view,
 * and any other source is looked up as a drawable and shown with Glide. For web sources, an
 * orientation listener reloads the page, and onAttach and onDeAttach switch it on and off.
 */
package dk.velrotor.app_switch

import android.content.Intent
import android.hardware.SensorManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.AppSwitchModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Screen
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Job

open class AppSwitchModule @Inject constructor() : VLModule<AppSwitchModuleViewHolder, AppSwitchModuleConfiguration>() {

    override var viewType = 16
    /**
     * Drawable resource names, resolved at bind time through getIdentifier; initialize assigns
     * them, so it must run before bindViewHolder reads them.
     */
    private lateinit var drawableForButtonImage_phone: String
    private lateinit var drawableForButtonImage_tablet_landscape: String
    private lateinit var drawableForButtonImage_tablet_portrait: String
    /**
     * Remote image sources; a null or empty value makes binding use the matching drawable name
     * instead.
     */
    private var urlForButtonImage_phone: String? = null
    private var urlForButtonImage_tablet_landscape: String? = null
    private var urlForButtonImage_tablet_portrait: String? = null
    private var applicationId: String? = null

    /**
     * Kept as a field so that each new bind can disable the listener made by the bind before it.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * Last right-angle reading that caused a reload; 50 is not in the list below, so the first
     * reading of 0, 90, 180 or 270 always reloads.
     */
    private var currentScreenOrientation = 50
    /**
     * Only these exact degree readings count; readings such as 89 or 271 are ignored.
     */
    private val listOfScreenOrientation = mutableListOf(0, 90, 180, 270)

    /**
     * Chosen on each bind and read again by the orientation listener when it reloads.
     */
    internal lateinit var imageSource: String

    override suspend fun initialize() {
        // A configured id wins; otherwise the string resource is used, which the check below still
        // treats as missing if empty.
        applicationId = if (moduleConfiguration.applicationId != null)
            moduleConfiguration.applicationId
        else {
            ContextHolder.getInstance().appResources.getString(R.string.app_switch_app_id)
        }

        drawableForButtonImage_phone =
                if (moduleConfiguration.drawableForButtonImage_phone != null)
                    moduleConfiguration.drawableForButtonImage_phone else "app_switch_phone"

        drawableForButtonImage_tablet_landscape =
                if (moduleConfiguration.drawableForButtonImage_tablet_landscape != null)
                    moduleConfiguration.drawableForButtonImage_tablet_landscape else "app_switch_tablet_landscape"

        drawableForButtonImage_tablet_portrait =
                if (moduleConfiguration.drawableForButtonImage_tablet_portrait != null)
                    moduleConfiguration.drawableForButtonImage_tablet_portrait else "app_switch_tablet_portrait"

        urlForButtonImage_phone = moduleConfiguration.urlForButtonImage_phone

        urlForButtonImage_tablet_landscape = moduleConfiguration.urlForButtonImage_tablet_landscape

        urlForButtonImage_tablet_portrait = moduleConfiguration.urlForButtonImage_tablet_portrait

        // Null and empty ids are both treated as missing, so contentReady is not called for
        // either.
        if (applicationId != null && applicationId != "")
            contentReady()
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): AppSwitchModuleViewHolder {
        val view = layoutInflater.inflate(R.layout.app_switch_module, parent, false)
        return AppSwitchModuleViewHolder(view)
    }

    override fun bindViewHolder(holder: AppSwitchModuleViewHolder, position: Int) {
        val mContext = holder.view.context

        // A tap records the action through both tracking calls, then starts the named activity
        // with the id; SINGLE_TOP reuses that activity if it is already on top.
        holder.appSwitchImageView.setOnClickListener {
            trackingModuleAction(moduleConfiguration.moduleTitle)
            SnowPlowTrackingUtilities.trackAppSwitch(moduleConfiguration.moduleTitle)
            val universeActivityClass = Class.forName("dk.velrotor.news_modules.UniverseActivity")
            val intent = Intent(ContextHolder.getInstance().context, universeActivityClass)
            intent.putExtra("openExternalApplication", true)
            intent.putExtra("externalApplicationId", applicationId)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            mContext.startActivity(intent)
        }

        // Example: a tablet in landscape with no landscape URL gets the landscape drawable name,
        // which is app_switch_tablet_landscape unless the configuration supplied another.
        if (ContextHolder.getInstance().appResources.isTablet) {
            imageSource = if (Screen.isInLandscape()) {
                if (valueConfiguredFor(urlForButtonImage_tablet_landscape))
                    urlForButtonImage_tablet_landscape!!
                else drawableForButtonImage_tablet_landscape
            } else {
                if (valueConfiguredFor(urlForButtonImage_tablet_portrait))
                    urlForButtonImage_tablet_portrait!!
                else drawableForButtonImage_tablet_portrait
            }
        } else
            imageSource = if (valueConfiguredFor(urlForButtonImage_phone)) urlForButtonImage_phone!!
            else drawableForButtonImage_phone

        // Any source containing "http" is treated as a URL; anything else is a drawable name
        // resolved in the app package and faded in over 400 ms.
        if (!imageSource.contains("http")) {
            Glide.with(mContext)
                    .load(ContextHolder.getInstance().appResources.getIdentifier(imageSource, "drawable", holder.view.context.packageName))
                    .transition(DrawableTransitionOptions().crossFade(400))
                    .into(holder.appSwitchImageView)
        } else {
            // In the web branch the image view is hidden, so its click listener is not reached and
            // taps are detected on the web view instead.
            holder.appSwitchImageView.visibility = View.GONE
            holder.appSwitchWebView.visibility = View.VISIBLE
            holder.appSwitchWebView.settings.javaScriptEnabled = true
            holder.appSwitchWebView.settings.loadWithOverviewMode = true
            holder.appSwitchWebView.settings.useWideViewPort = false

            // A short press (under 200 ms) on the web view counts as a tap and opens the other app
            var touchDownForWeb: Long = 0
            // The down timestamp is captured once per bind; events other than down and up are
            // ignored.
            holder.appSwitchWebView.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> touchDownForWeb = Calendar.getInstance().getTimeInMillis()
                    MotionEvent.ACTION_UP -> {
                        val mils = Calendar.getInstance().getTimeInMillis() - touchDownForWeb
                        // Example: down at 1000 ms and up at 1150 ms gives 150, which is a tap,
                        // while a 300 ms hold or a drag does not open the app.
                        if (mils < 200) {
                            trackingModuleAction(moduleConfiguration.moduleTitle)
                            SnowPlowTrackingUtilities.trackAppSwitch(moduleConfiguration.moduleTitle)
                            val universeActivityClass = Class.forName("dk.velrotor.news_modules.UniverseActivity")
                            val intent = Intent(ContextHolder.getInstance().context, universeActivityClass)
                            intent.putExtra("openExternalApplication", true)
                            intent.putExtra("externalApplicationId", applicationId)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            mContext.startActivity(intent)
                        }
                    }
                }
                // Returning false leaves the event to the web view, so its own touch handling
                // still runs.
                false
            }

            // If the device is offline at bind time, the fallback text shows; the listener below
            // hides it on a later reading that finds a network.
            if (NetworksUtility.isNetworkAvailable()) {
                holder.appSwitchWebView.loadUrl(imageSource)
            } else {
                holder.appSwitchTextViewFallBack.visibility = View.VISIBLE
            }

            // Reload the web content when the device settles on a new right-angle orientation; the
            // listener of a previous bind stops, and this one ends with the container's view.
            orientationListener?.disable()
	        orientationListener = object : OrientationEventListener(ContextHolder.getInstance().context, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    if (NetworksUtility.isNetworkAvailable()) {
                        holder.appSwitchTextViewFallBack.visibility = View.GONE
                        // Reload only on an exact right angle that differs from the one that last
                        // reloaded, so repeated readings of the same angle load once.
                        if (listOfScreenOrientation.contains(orientation) &&
                            orientation != currentScreenOrientation) {
                                currentScreenOrientation = orientation
                                holder.appSwitchWebView.invalidate()
                                holder.appSwitchWebView.loadUrl(imageSource)
                        }
                    } else
                        holder.appSwitchTextViewFallBack.visibility = View.VISIBLE
                }
            }

	        orientationListener!!.enable()
            // Tied to the Job of fragmentLifecycleScope; if that context has no Job, nothing is
            // registered and only onDeAttach disables the listener.
            fragmentLifecycleScope.coroutineContext[Job]?.invokeOnCompletion { orientationListener?.disable() }
        }
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private fun valueConfiguredFor(value: String?): Boolean {
        return value != null && value != ""
    }

    /**
     * Has no effect until a web bind has created a listener.
     */
    override fun onAttach(holder: AppSwitchModuleViewHolder) {
        orientationListener?.enable()
    }

    /**
     * Stops orientation readings while the view is detached.
     */
    override fun onDeAttach(holder: AppSwitchModuleViewHolder) {
        orientationListener?.disable()
    }
}
