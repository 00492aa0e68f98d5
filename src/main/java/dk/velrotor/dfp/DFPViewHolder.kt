package dk.velrotor.dfp

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.dfp.NativeCustomAdView

/**
 * The views of an ad module: a custom-format ad shows as an image, a web page or html with a
 * headline inside nativeAdView; a banner is placed in nativeAdView itself.
 */
class DFPViewHolder(view: View) : ModuleViewHolder(view) {
    val dfpView: View = view.findViewById(R.id.dfp_view)
    val moduleTitle: TextView = view.findViewById(R.id.dfp_module_title)
    val nativeAdView: NativeCustomAdView = view.findViewById(R.id.dfp_native_ad_view)
    val webView: WebView = view.findViewById(R.id.dfp_web_view)
    val textView: TextView = view.findViewById(R.id.dfp_text_view)
    val imageView: ImageView = view.findViewById(R.id.dfp_image_view)
}

/**
 * Shows the banner the module loaded into its adManagerAdView: it is moved into the holder's ad
 * view, out of the row it was in before, and the custom-format image is hidden.
 */
fun showAdViewWithoutTemplateIdCoroutine(holder: DFPViewHolder, module: DFPModule) {
    val adView = module.adManagerAdView
    // If the ad view is already in this holder's ad view, a rebind leaves it in place.
    if (adView.parent !== holder.nativeAdView) {
        (adView.parent as? ViewGroup)?.removeView(adView)
        holder.nativeAdView.addView(adView)
    }
    // The image belongs to custom-format ads. It is hidden so a reused row shows no image from
    // before.
    holder.imageView.visibility = View.GONE
}
