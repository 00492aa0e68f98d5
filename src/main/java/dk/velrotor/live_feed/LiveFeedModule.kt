/*
 * Shows an RSS feed as a horizontally scrolling list, loads it from the configured URL and reloads
 * it on a timer and on swipe. Loaded items go through the liveFeedItems LiveData, whose observer
 * set in bindViewHolder filters them and hands them to the adapter. Taps go through
 * onItemSelected, which either validates the item or opens it directly. Every load runs in
 * fragmentLifecycleScope, and the refresh executor is shut down on rebind and when that scope's
 * job completes.
 */
package dk.velrotor.live_feed

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.json.modules.LiveFeedModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.VLModuleSnapHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import dk.velrotor.live_feed.util.HolderResult
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Module that builds, binds and refreshes the feed list and also acts as the adapter's Interaction
 * callback for taps and date labels.
 */
class LiveFeedModule @Inject constructor(
    val navigator: Navigator
) : VLModule<LiveFeedViewHolder, LiveFeedModuleConfiguration>(), LiveFeedAdapter.Interaction {

    companion object {
        const val TRACKING_TAG = "RSS Frontpage"
        const val URL_LIVE_FEED_SELECTED = "URL_LIVE_FEED_SELECTED"
        /**
         * Read once from app resources when the companion is first used; initialize only applies
         * it when it is greater than the minimum.
         */
        private val AUTO_REFRESH_TIMER = ContextHolder.instance.appResources.getInteger(R.integer.rss_auto_refresh_time).toLong()
        const val MINIM_AUTO_REFRESH_TIMER = 5L
    }
    /**
     * Fixed view type number this module reports for its holder.
     */
    override var viewType: Int = 3
    private lateinit var liveFeedHelper: LiveFeedHelper
    /**
     * Shared between loaders and observers: loads post into it, and the observer added in
     * bindViewHolder submits each non-empty list.
     */
    private val liveFeedItems = MutableLiveData<List<FullRSS>>()
    private val transformation = TransformationUnitDisplay()
    private val checkTitle = CheckModuleTitle()
    private lateinit var adapter: LiveFeedAdapter
    private var rssWorker : PeriodicWorkRequest? = null
    private val TAG="LiveFeedModule"
    /**
     * Refresh period in minutes, used by scheduleAtFixedRate. If the resource value is 3 it stays
     * 5; if the resource value is 10 it becomes 10.
     */
    private var autoRefreshTimer= MINIM_AUTO_REFRESH_TIMER
    /**
     * Holds the executor of the latest bind so that a rebind can shut it down first.
     */
    private var refreshExecutor: ScheduledExecutorService? = null
    @Inject
    lateinit var authenticateManager: AuthenticateManager
    /**
     * Set from the parent in createViewHolder.
     */
    lateinit var  context: Context

    /**
     * Picks the refresh period, enables swipe-to-refresh and does a first load before any view is
     * bound.
     */
    override suspend fun initialize() {
        if(AUTO_REFRESH_TIMER> MINIM_AUTO_REFRESH_TIMER) {
            autoRefreshTimer= AUTO_REFRESH_TIMER
        }
        needsSwipeToRefresh(true)
        getLiveFeedItems()
    }

    /**
     * Inflates the holder without attaching it, because the parent adds it itself. Prefetches four
     * items for the nested list and attaches a snap helper offset by the left margin in pixels.
     */
    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): LiveFeedViewHolder {
        val view = layoutInflater.inflate(
            R.layout.live_feed_view_holder_recycler_view,
            parent,
            false
        )
        context=parent.context
        val viewHolder= LiveFeedViewHolder(view)
        (viewHolder.recyclerView.layoutManager as LinearLayoutManager).initialPrefetchItemCount = 4
        applyRecyclerViewMargin(viewHolder.recyclerView)
        val pixels = transformation.dpToPx(moduleConfiguration.leftMargin)
        // Same pixel value as leftModuleMargin, so snapping lines items up with the title's left
        // margin.
        VLModuleSnapHelper(pixels).attachToRecyclerView(viewHolder.recyclerView)
        return viewHolder
    }

    /**
     * Sets up one bind: a new refresh executor, a new adapter, title styling, the layout manager,
     * the background colour and the list observer.
     */
    override fun bindViewHolder(holder: LiveFeedViewHolder, position: Int) {
        // A rebind replaces the refresh of the previous bind, and the refresh ends with the
        // container's view.
        refreshExecutor?.shutdownNow()
        // A single thread is enough because each tick only launches a coroutine and returns.
        val executor = Executors.newSingleThreadScheduledExecutor()
        refreshExecutor = executor
        // Ties the executor's life to the fragment scope's job so ticks stop once that job
        // completes.
        fragmentLifecycleScope.coroutineContext[Job]?.invokeOnCompletion { executor.shutdownNow() }
        val refreshHandler = Handler(Looper.getMainLooper())
        // A new adapter on each bind; the observer below submits to the adapter captured at this
        // bind.
        adapter= LiveFeedAdapter(this,moduleConfiguration)
        holder.recyclerView.adapter = adapter
        checkTitle.check(moduleConfiguration.moduleTitle, holder.tvTitleList)
        imposeCustomTitle(holder.view.context,holder.tvTitleList)
        imposeCustomTopMargin(holder.constLiveFeedModule)
        imposeCustomTitleColor(holder.tvTitleList)

        // Reload the feed every autoRefreshTimer minutes
        executor.scheduleAtFixedRate({
            // Initial delay 0, so a load starts at once on bind in addition to the one from
            // initialize.
            fragmentLifecycleScope.launch(Dispatchers.IO) {
                getLiveFeedItems()
            }
        }, 0, autoRefreshTimer, TimeUnit.MINUTES)

        // Any value other than 1 gives a horizontal grid with that many rows, for example 2 gives
        // two rows that scroll sideways; 1 gives a single horizontal row.
        if (moduleConfiguration.numberOfRows != 1) {
            holder.recyclerView.layoutManager =
                GridLayoutManager(
                    holder.recyclerView.context,
                    moduleConfiguration.numberOfRows,
                    GridLayoutManager.HORIZONTAL,
                    false
                )
        } else {
            holder.recyclerView.layoutManager =
                LinearLayoutManager(
                    holder.recyclerView.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
        }

        // Color.parseColor throws IllegalArgumentException on an unknown format; the exception is
        // only logged and the default background stays.
        if (!moduleConfiguration.moduleBackgroundColor.isNullOrEmpty()) {
            try {
                holder.constLiveFeedModule.setBackgroundColor(
                    Color.parseColor(moduleConfiguration.moduleBackgroundColor)
                )
            } catch (formatException: IllegalArgumentException) {
                Logging.debug(this,"parsing color error LiveFeed module")
            }
        }

        // Null or empty lists are ignored, so the list already shown stays after an empty load.
        liveFeedItems.observe(fragmentLifecycleOwner, Observer {
            if (!it.isNullOrEmpty()) submitListBasedOnConfiguration(it.toMutableList(), adapter)
        })
    }

    /**
     * Chooses what the adapter shows from the configuration: the items of one category, or all
     * items without repeats.
     */
    private fun submitListBasedOnConfiguration(
        results: MutableList<FullRSS>,
        adapter: LiveFeedAdapter
    ) {
        if (!moduleConfiguration.category.isNullOrEmpty()) {
            // Compares case-insensitively, so "Sport" matches "sport".
            adapter.submitList(results.filter { it.category.equals(moduleConfiguration.category, true) })
        } else {
            // Set.add returns false for a guid already seen, so only the first item with each guid
            // is kept and the list order is preserved.
            val seen= mutableSetOf<String>()
            adapter.submitList(results.filter { seen.add(it.guid) })
        }
    }

    /**
     * No per-attach work; refresh lifetime follows binding and the fragment scope instead.
     */
    override fun onAttach(holder: LiveFeedViewHolder) {
    }

    override fun onDeAttach(holder: LiveFeedViewHolder) {
    }

    /**
     * When a worker request is held, cancels all unfinished WorkManager work for the app, clears
     * HolderResult and drops the request; any exception is only logged.
     */
    private fun workerDeAttach() {
        try {
            if (rssWorker != null) {
                WorkManager.getInstance(ContextHolder.instance.context).cancelAllWork()
            }
            Log.d("WORKER_RSS_FEED", "LiveFeedWorker successfully deDeAttach")
            HolderResult.cleanItems()
            rssWorker = null
        } catch (e: Exception){
            Log.d("WORKER_RSS_FEED", "LiveFeedWorker  failed to deDeAttach")
        }

    }

    /**
     * Handles a tap: tracks it under the module title, creates the helper and either validates the
     * item or opens it directly.
     */
    override fun onItemSelected(item: FullRSS, position: Int) {
        trackingModuleAction(moduleConfiguration.moduleTitle)
        liveFeedHelper = LiveFeedHelper(null, authenticateManager)
        val shouldValidateByDefault = ContextHolder.instance.appResources.getBoolean(R.bool.rss_should_validate)
        // A null configuration value falls back to the boolean in app resources; the same rule
        // sets openExternally below.
        val shouldValidate=  moduleConfiguration.shouldValidateUser ?: shouldValidateByDefault

        // validateItem relies on liveFeedHelper, which is assigned just above, so this order must
        // be kept.
        if(shouldValidate) {
            validateItem(item, position)
        } else {

            val openExternallyByDefault=ContextHolder.instance.appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link)
            val openExternally = moduleConfiguration.openItemsExternally ?: openExternallyByDefault
            liveFeedHelper.openLiveFeedItem(item, position, openExternally, false, TRACKING_TAG, liveFeedItems.value!!)

        }

    }

    /**
     * Labels an item's date with a fixed word for yesterday or today and otherwise formats
     * publishedDate with the d_MMMM_yyyy resource pattern.
     */
    override fun getTodayOrYesterdayAsString(item: FullRSS): String {
        val resources = ContextHolder.instance.appResources

        val today = Calendar.getInstance()
        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        val todayMonth = today.get(Calendar.MONTH) + 1
        // The clone keeps today unchanged while yesterday steps back one day and rolls the month
        // when needed.
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        var day = 0
        var month = 0

        try {
            // For a published value ending in "-15 10:00", the text after the last dash up to the
            // space gives day 15. If parsing fails, day stays 0, which never equals a day of the
            // month, so the formatted date is used.
            day = item.published.substringAfterLast("-").substringBefore(" ").toInt()
        } catch (e: Exception) {
        }
        try {
            // The two characters after the first dash give the month, so "<year>-03-…" yields 3.
            // Calendar months count from 0, hence the +1 in both comparisons.
            month = item.published.substringAfter("-").take(2).toInt()
        } catch (e: Exception) {
        }

        // Yesterday is checked first. Each branch compares both day and month, so the same day of
        // a different month falls through to the formatted date.
        return when {
            // Yesterday is the calendar day before today, also across the turn of a month.
            yesterday.get(Calendar.DAY_OF_MONTH) == day && yesterday.get(Calendar.MONTH) + 1 == month -> return "Gestern"
            todayDay == day && todayMonth == month -> return "Heute"
            else -> DateHelper.convertYYYYMMDD2Format(
                item.publishedDate,
                resources.getString(R.string.d_MMMM_yyyy)
            )
        }
    }

    /**
     * Uses the same open-externally rule as the direct path and then lets the helper validate and
     * open the item inside a coroutine.
     */
    private fun validateItem(liveFeedItem: FullRSS, position: Int) {
        val openExternallyByDefault=ContextHolder.instance.appResources.getBoolean(R.bool.rss_cards_in_kiosk_opens_link)
        val openExternally = moduleConfiguration.openItemsExternally ?: openExternallyByDefault

        // Launched in fragmentLifecycleScope, so validation stops if that scope is cancelled.
        fragmentLifecycleScope.launch {

                liveFeedHelper.validateLiveFeedItem(
                    liveFeedItem,
                    position,
                    openExternally,
                    TRACKING_TAG,
                    liveFeedItems.value!!
                )
        }

    }

    /**
     * Shows the spinner, then loads on the IO dispatcher; the spinner is stopped from
     * getLiveFeedItems once items are posted.
     */
    override fun onSwipeToRefresh() {
        showRefreshing()
        Logging.debug(this,"show refresh LiveFeed teaser")
        fragmentLifecycleScope.launch(Dispatchers.IO) {
            getLiveFeedItems()
        }

    }

    /**
     * Fetches the configured RSS URL with a new repository each call. Without a URL nothing is
     * loaded or posted.
     */
    private suspend fun getLiveFeedItems() {

        val url=moduleConfiguration.rssUrl
        val repository=LiveFeedRepository()
        if (url!=null)
        {
            val items=repository.getLiveFeedItems(url)
            // postValue is used because callers run on the IO dispatcher, and LiveData's setValue
            // is only allowed on the main thread.
            liveFeedItems.postValue(items)
            stopRefreshing()
            Logging.debug(this,"called livefeed")
            // Reports content as ready only while the module is not yet visible.
            if(!isVisible()){contentReady()}
        }



    }

    /**
     * Applies the configured title size and font, then keeps the title's top and right margins
     * while setting its left margin from the module configuration and its bottom margin from
     * marginBelowTitle. Any exception, such as a failed cast of the layout params, is only logged.
     */
    private fun imposeCustomTitle(context:Context,title: TextView?) {
        title?.let {
            // Nothing is styled when the title has no text.
            if (title.text.isNullOrEmpty()) return
            try {
                title.textSize = moduleConfiguration.moduleTitleSize.toFloat()
                if (!moduleConfiguration.moduleTitleFont.isNullOrEmpty()) {
                    LocalFonts().obtain(context, moduleConfiguration.moduleTitleFont!!, title)
                }

                val topMarginBeforeChange = (title.layoutParams as? MarginLayoutParams)?.topMargin
                val bottomPixels = transformation.dpToPx(moduleConfiguration.marginBelowTitle)
                val layoutParams = title.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(

                    //Left Margin
                    leftModuleMargin(title),

                    //Top Margin
                    topMarginBeforeChange ?: 0,

                    //Right Margin
                    (title.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,

                    //Bottom Margin
                    bottomPixels
                )
                // Assigning the layout params again makes the view apply the new margins.
                title.layoutParams = layoutParams
            } catch (sizeException: Exception) {
                Logging.debug(this,"Parsing custom title error live feed model")
            }
        }
    }

    /**
     * A null or unparsable configured colour throws inside parseColor; the exception is logged and
     * the current colour stays.
     */
    private fun imposeCustomTitleColor(title: TextView?) {
            title?.let {
                try {
                    title.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
                } catch (colorException: Exception) {
                    Logging.debug(this,"Parsing error custom title color module called $TAG")
                }
            }
    }

    /**
     * Converts the configured left margin from dp to pixels for the title.
     */
    private fun leftModuleMargin(view: View): Int {
        val pixels =
            transformation.dpToPx(moduleConfiguration.leftMargin)
        return pixels
    }

    /**
     * Sets the module container's top margin from marginAboveTitle and keeps its other margins;
     * only NumberFormatException is caught here.
     */
    private fun imposeCustomTopMargin(liveFeedModuleConstraintLayout: ConstraintLayout) {
        try {
            val pixels =
                transformation.dpToPx(moduleConfiguration.marginAboveTitle)
            (liveFeedModuleConstraintLayout.layoutParams as MarginLayoutParams).setMargins(
                (liveFeedModuleConstraintLayout.layoutParams as? MarginLayoutParams)?.leftMargin
                    ?: 0,
                pixels,
                (liveFeedModuleConstraintLayout.layoutParams as? MarginLayoutParams)?.rightMargin
                    ?: 0,
                (liveFeedModuleConstraintLayout.layoutParams as? MarginLayoutParams)?.bottomMargin
                    ?: 0
            )
            // Setting the layout params to themselves asks the view to lay out again with the
            // changed margins.
            liveFeedModuleConstraintLayout.layoutParams = liveFeedModuleConstraintLayout.layoutParams
        } catch (exception: NumberFormatException) {
            Logging.debug(this,"Parsing marginAboveTitle error live feed module")
        }
    }


}
