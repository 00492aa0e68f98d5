package dk.velrotor.live_feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens live feed items: their link in the web activity, or in the external browser when the
 * module asks for items to open externally. Without a context of its own it opens them from the
 * application context.
 */
class LiveFeedHelper(
    private val context: Context?,
    private val authenticateManager: AuthenticateManager
) {

    /**
     * openExternally carries the module's openItemsExternally setting (or its resource default).
     */
    fun openLiveFeedItem(
        item: FullRSS,
        position: Int,
        openExternally: Boolean,
        newTask: Boolean,
        trackingTag: String,
        items: List<FullRSS>
    ) {
        // The application context is not an Activity, so the new-task flag is then always set.
        val context = context ?: ContextHolder.instance.context
        // A feed item without a link is known by its guid, which is then its permalink.
        val url = item.link ?: item.guid
        // position is 0-based and is logged 1-based. For example, 0 in a list of 10 logs "1 of
        // 10".
        Logging.debug(this, "$trackingTag: opens item ${position + 1} of ${items.size}: $url")
        val intent = if (openExternally) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        } else {
            // A missing title is passed as "", so the web screen shows the page's own title after
            // loading.
            WebActivity.createIntent(context, url, item.title ?: "")
        }
        if (context !is Activity || newTask) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            // Assigning flags replaces any already on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Opens the item once the saved login is valid; a failed check opens the login screen instead.
     */
    suspend fun validateLiveFeedItem(
        item: FullRSS,
        position: Int,
        openExternally: Boolean,
        trackingTag: String,
        items: List<FullRSS>
    ) {
        val context = context ?: ContextHolder.instance.context
        // Runs on the caller's dispatcher. Any exception counts as an invalid login.
        try {
            authenticateManager.validateUserWithSavedCredentials(null)
        } catch (e: Exception) {
            // The login screen starts in a new task because the context may not be an Activity.
            // The item is not opened afterwards.
            val intent = Intent(context, LoginBuyActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return
        }
        // openLiveFeedItem starts an activity, so it runs on the main thread. With newTask false,
        // the flag is set only for a non-Activity context.
        withContext(Dispatchers.Main) {
            openLiveFeedItem(item, position, openExternally, false, trackingTag, items)
        }
    }
}
