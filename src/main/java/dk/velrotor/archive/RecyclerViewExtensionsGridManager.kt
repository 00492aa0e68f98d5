/*
 * Adds an endless-scroll trigger to a RecyclerView that uses a GridLayoutManager. On each
 * scroll-state change it calls the callback when the first visible item is within five items of
 * the end, then waits for the item count to grow before it calls again.
 */
package dk.velrotor.archive

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.utils.NetworksUtility

fun RecyclerView.addOnScrolledToEndGridManager(onScrolledToEnd: () -> Unit) {

    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {

        private var previousTotal = 0
        private val visibleThreshold = 5
        private var loading = true
        // Set when the pending load was asked for without network; it is asked for again once
        // the network is back.
        private var loadingOffline = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            val lm = layoutManager as GridLayoutManager
            val visibleItemCount: Int = lm.childCount
            val totalItemCount: Int = lm.itemCount
            val firstVisibleItem: Int = lm.findFirstVisibleItemPosition()

            // Because loading starts true and previousTotal starts at 0, the trigger unlocks once
            // the first list with items arrives; an empty list never unlocks it.
            if (loading && totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }

            // Example: with 40 items, 10 attached and the first visible at 26, 40 - 10 = 30 <= 26
            // + 5, so the callback fires.
            if (!loading && totalItemCount - visibleItemCount
                <= firstVisibleItem + visibleThreshold
            ) {
                onScrolledToEnd()
                loading = true
                loadingOffline = !NetworksUtility.isNetworkAvailable()
            } else if (loadingOffline && NetworksUtility.isNetworkAvailable() && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                onScrolledToEnd()
                loadingOffline = false
            }
        }
    })
}
