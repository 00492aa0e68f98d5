package dk.velrotor.archive

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerViewExtensionsGridManagerTest {

    @Test
    fun callsBackNearTheEndOfTheGridOnlyOncePerLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grid = RecyclerView(activity)
        grid.layoutManager = GridLayoutManager(activity, 2)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 60
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { minimumHeight = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(grid, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400))
        var calls = 0
        grid.addOnScrolledToEndGridManager { calls++ }
        fun scrollTo(position: Int) {
            grid.smoothScrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }

        scrollTo(20)
        assertEquals(0, calls)
        scrollTo(59)
        // Further scrolling near the end while that load is pending asks for no other page.
        scrollTo(50)
        assertEquals(1, calls)
    }
}
