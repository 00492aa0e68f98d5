package dk.velrotor.live_feed

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder

/**
 * The live feed module's row: its title above a list of feed items. The list's layout manager is
 * set in the layout.
 */
class LiveFeedViewHolder(view: View) : ModuleViewHolder(view) {
    /**
     * Views are looked up once, when the holder is created, not on every bind.
     */
    val constLiveFeedModule: ConstraintLayout = view.findViewById(R.id.const_live_feed_module)
    val tvTitleList: TextView = view.findViewById(R.id.live_feed_title)
    val recyclerView: RecyclerView = view.findViewById(R.id.live_feed_recycler_view)
}
