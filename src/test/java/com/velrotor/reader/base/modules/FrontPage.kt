package com.velrotor.reader.base.modules

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import dk.velrotor.news_modules.UniverseActivity
import dk.velrotor.news_modules.tabbar.KioskTabBarItem
import org.robolectric.Robolectric
import standin.StandIn

/**
 * Test helper: the app's main screen showing its front page (the kiosk tab of the app's tab
 * configuration) or a kiosk tab of the given modules, and the rows its module container shows.
 */
object FrontPage {

    fun open(tab: TabbarItemConfiguration? = null): UniverseActivity {
        // The test server is started before setup() takes the activity through create, start and
        // resume.
        StandIn.ensureRunning()
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        // Without a tab, the front page from the app's own configuration stays in place.
        if (tab != null) {
            // commitNow puts the kiosk fragment in place before open returns.
            activity.supportFragmentManager.beginTransaction()
                .replace(dk.velrotor.news_modules.R.id.universe_fragment_container, KioskTabBarItem().handleUniverseClick(tab, emptyMap()))
                .commitNow()
        }
        return activity
    }

    fun tab(vararg modules: Map<String, Any?>, region: List<RegionItemConfiguration>? = null) =
        TabbarItemConfiguration("test", "kiosk", region = region, modules = modules.toList())

    /** The holders of type H among the container's rows, once there are [count] of them. */
    inline fun <reified H : RecyclerView.ViewHolder> rows(activity: UniverseActivity, count: Int = 1): List<H> {
        var found = emptyList<H>()
        // The rows are polled until count holders of type H exist. Each pass visits every
        // position, so rows beyond the screen count too.
        StandIn.waitUntil {
            val list = activity.findViewById<RecyclerView>(R.id.module_container_rv)
            found = (0 until (list.adapter?.itemCount ?: 0)).map { list.holderAt(it) }.filterIsInstance<H>()
            found.size >= count
        }
        return found
    }
}

/** The holder of the item at the position, scrolled into view and laid out. */
fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
    // The list is measured and laid out at its own size, so the scroll takes effect before the
    // holder is looked up.
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(left, top, right, bottom)
    // The !! fails the test when the position has no bound holder, for example one at or beyond
    // itemCount.
    return findViewHolderForAdapterPosition(position)!!
}
