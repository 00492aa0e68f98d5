package dk.velrotor.webview

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.velrotor.reader.base.R
import com.velrotor.reader.base.modules.ModuleViewHolder

/**
 * The views of a web view module: an optional title, the web view, its progress bar and the text
 * shown instead of the page when offline.
 */
class WebviewViewHolder(override val view: View) : ModuleViewHolder(view) {
    /**
     * The web view is required: without it, findViewById gives null and this non-null property
     * fails the holder's construction. The other three may be absent from the layout.
     */
    val webview: WebView = view.findViewById(R.id.webview)
    val progressBar: ProgressBar? = view.findViewById(R.id.webview_progress_bar)
    val optionalTitle: TextView? = view.findViewById(R.id.optional_title)
    val fallbackTv: TextView? = view.findViewById(R.id.webview_fallback_tv)
}
