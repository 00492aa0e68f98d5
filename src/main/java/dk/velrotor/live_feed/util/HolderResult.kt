package dk.velrotor.live_feed.util

import com.velrotor.reader.base.model.FullRSS

/**
 * The items of the last live feed fetch, kept for as long as the feed is worked on.
 */
object HolderResult {

    /**
     * Written from the IO thread in getLiveFeedItems. Volatile makes the latest list visible to
     * readers on other threads.
     */
    @Volatile
    var items: List<FullRSS> = emptyList()

    fun cleanItems() {
        items = emptyList()
    }
}
