/*
 * Finds the module's three views once in the inflated layout: the image for drawable sources, the
 * web view for URL sources, and the fallback text shown when offline.
 */
package dk.velrotor.app_switch

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder

class AppSwitchModuleViewHolder(override val view: View) : ModuleViewHolder(view) {
    val appSwitchImageView: ImageView = view.findViewById(R.id.app_switch_image_view)
    val appSwitchWebView: WebView = view.findViewById(R.id.app_switch_web_view)
    val appSwitchTextViewFallBack: TextView = view.findViewById(R.id.app_switch_module_fallback_tv)
}
