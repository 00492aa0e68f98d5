/*
 * Shows FullRSS items in RecyclerView cells whose width comes from the screen's smallest width.
 * Lists go to an AsyncListDiffer through submitList or clearList, and binding reads the differ's
 * current list. Each holder takes its background color and image switch from the module
 * configuration once. On bind it fills the headline, time, day label and image, loading a stored
 * local copy of the image when one exists and the image URL otherwise. Clicks and the day label go
 * through the optional Interaction.
 */
package dk.velrotor.live_feed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.json.modules.LiveFeedModuleConfiguration
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.storage.Storage
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.floor

class LiveFeedAdapter(
    private val interaction: Interaction? = null,
    private val moduleConfiguration: LiveFeedModuleConfiguration
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both checks use equals, so an item changed in any field is treated as removed and inserted
     * rather than updated in place.
     */
    val DIFF_CALLBACK: DiffUtil.ItemCallback<FullRSS> = object : DiffUtil.ItemCallback<FullRSS>() {
        override fun areItemsTheSame(
            oldItem: FullRSS,
            newItem: FullRSS
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: FullRSS, newItem: FullRSS): Boolean {
            return  oldItem == newItem
        }
    }

    /**
     * Diffs each submitted list off the main thread and posts the changes to this adapter;
     * currentList is what onBindViewHolder and getItemCount read.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layout = R.layout.live_feed_left_image
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val holder = LiveFeedViewHolder(
            view,
            moduleConfiguration,
            interaction
        )
        // Example: 400 dp at density 2.75 gives floor(1100 / 1 * 0.9) = 990 px; 700 dp at density
        // 2 gives floor(1400 / 2 * 0.9) = 630 px.
        val width = parent.resources.configuration.smallestScreenWidthDp
        // Two cells side by side on large screens, each 90% of the available width
        val cellWidth =
            floor(((width * parent.resources.displayMetrics.density) / (
                if (width >= 600) 2 else 1
            )) * 0.9).toInt()
        holder.apply {
            itemView.layoutParams.width = cellWidth
        }

        return holder
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is LiveFeedViewHolder -> {
                holder.bind(differ.currentList[position], position)
            }

        }
    }


    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        when(holder) {
            is LiveFeedViewHolder -> {
                // Cancels any pending Glide load for the recycled cell, so a late image cannot
                // land in a row now bound to another item.
                Glide.with(holder.liveFeedImage.context).clear(holder.liveFeedImage)
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<FullRSS>) {
        differ.submitList(list)
    }

    fun clearList() {
        // Submitting null makes the differ's current list empty.
        differ.submitList(null)
    }

    class LiveFeedViewHolder
    constructor(
        itemView: View,
        moduleConfiguration: LiveFeedModuleConfiguration,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView){


        val liveFeedTitle: TextView = itemView.findViewById(R.id.rss_headline)
        val liveFeedTime: TextView = itemView.findViewById(R.id.rss_time)
        val liveFeedImage: ImageView = itemView.findViewById(R.id.rss_image)
        val cardView: ConstraintLayout = itemView.findViewById(R.id.rss_root_layout)


        var boundItem: FullRSS? = null

        val todayYesterday: TextView = itemView.findViewById(R.id.rss_today_yesterday)

        var disableImages: Boolean = false

        private fun fetchImageToImageView(imageUrl: String?, iView: ImageView?) {
            // Does nothing for a null view or a null or empty URL, so the view keeps whatever it
            // showed.
            if (iView != null && (imageUrl != null) && (imageUrl.isNotEmpty())) {
                Glide.with(iView.context)
                    .load(imageUrl)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(400))
                    .into(iView)

            }
        }

        fun bind(item: FullRSS, position: Int){
            // The item and its position are read when clicked, so a row moved by a new list reports
            // where it is now.
            itemView.setOnClickListener {
                interaction?.onItemSelected(boundItem!!, bindingAdapterPosition)
            }
            boundItem = item

            if (!item.title.isNullOrEmpty()) {
                liveFeedTitle.text = item.title
            } else liveFeedTitle.text = ""

            // Set to null, which leaves the label blank, when no Interaction was given.
            todayYesterday.text = interaction?.getTodayOrYesterdayAsString(item)

            if (!item.publishedTime.isNullOrEmpty()) {
                // The published text is read in the pattern yyyy-MM-dd HH:mm and rewritten with
                // the pattern from the rssTimeFormat string resource, both in the default locale.
                val parsedDate =  SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(item.published)
                val formatedDate = SimpleDateFormat(ContextHolder.instance.appResources.getString(R.string.rssTimeFormat), Locale.getDefault()).format(parsedDate)
                liveFeedTime.text = formatedDate
            } else liveFeedTime.text = ""

            if (!disableImages && item.image != null && item.image.isNotEmpty()) {
                val image = item.image
                val localImageName: String = item.getLocalImageName(image)

                // A stored copy under the item's local image name is loaded as a file URL instead
                // of downloading the image again.
                if (Storage.getInstance().doesFileExists(localImageName)) {
                    fetchImageToImageView(
                        "file://" + Storage.getInstance().getFile(localImageName).absolutePath,
                        liveFeedImage
                    )
                } else {
                    fetchImageToImageView(image, liveFeedImage)
                }
                liveFeedImage.visibility = View.VISIBLE
            } else {
                // Clearing the drawable drops any picture left from this holder's previous item
                // before the view is hidden.
                liveFeedImage.setImageDrawable(null)
                liveFeedImage.visibility = View.GONE
            }

        }

        init {

            // A malformed or unknown color is only logged, and the layout's own background stays.
            try {
                if (!moduleConfiguration.moduleItemBackgroundColor.isNullOrEmpty()) {
                    cardView.setBackgroundColor(Color.parseColor(moduleConfiguration.moduleItemBackgroundColor))
                }
            } catch (iae: IllegalArgumentException) {
                Logging.debug(
                    this,
                    "error parsing color in Live Feed teaser adapter"
                )
            }

            // Only an explicit true disables images; null or false leaves them on.
            if (moduleConfiguration.disableImages == true) {
                disableImages = true
            }
        }

    }

    /**
     * Callbacks from the adapter's owner; both calls are skipped when no Interaction is passed.
     */
    interface Interaction {

        fun onItemSelected(item: FullRSS, position: Int)
        fun getTodayOrYesterdayAsString(item: FullRSS): String?
    }

}
