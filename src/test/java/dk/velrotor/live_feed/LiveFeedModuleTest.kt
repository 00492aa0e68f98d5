package dk.velrotor.live_feed

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.R
import com.velrotor.reader.base.modules.FrontPage
import com.velrotor.reader.base.modules.holderAt
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LiveFeedModuleTest {

    private val app = RuntimeEnvironment.getApplication()
    private val feed = "${StandIn.BASE_URL}/rss/frontpage.xml"

    /** The items the module's row shows, once it shows [count]. */
    private fun items(row: LiveFeedViewHolder, count: Int): List<LiveFeedAdapter.LiveFeedViewHolder> {
        StandIn.waitUntil { row.recyclerView.adapter?.itemCount == count }
        return (0 until count).map { row.recyclerView.holderAt(it) as LiveFeedAdapter.LiveFeedViewHolder }
    }

    @Test
    fun frontPageShowsEachGuidOnceWithDayLabelsAndTapOpensArticle() {
        val items = items(FrontPage.rows<LiveFeedViewHolder>(FrontPage.open()).single(), 5)

        assertEquals(
            listOf("Neuer Radweg am Hafen eröffnet", "Heimsieg im Derby", "Weihnachtsmarkt öffnet länger",
                "Schwimmhalle wird saniert", "Handballerinnen im Pokal weiter"),
            items.map { it.liveFeedTitle.text.toString() })
        val twoDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) }.time
        assertEquals(listOf("Heute", "Heute", "Gestern", SimpleDateFormat("d. MMMM yyyy", Locale.getDefault()).format(twoDaysAgo)),
            items.take(4).map { it.todayYesterday.text.toString() })

        items[0].itemView.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        assertEquals("${StandIn.BASE_URL}/rss/articles/radweg-hafen.html", started.getStringExtra(WebActivity.EXTRA_URL))
    }

    @Test
    fun categoryFilterOpensInBrowserAndFailedValidationOpensLoginWhateverColors() {
        val tab = FrontPage.tab(
            mapOf("type" to "VLModuleLiveFeed", "rssUrl" to feed, "category" to "sport", "openItemsExternally" to true),
            // Short hex colours Color can't read keep the layout's backgrounds.
            mapOf("type" to "VLModuleLiveFeed", "rssUrl" to feed, "shouldValidateUser" to true,
                "moduleBackgroundColor" to "#FFF", "moduleItemBackgroundColor" to "#EEE")
        )
        val (sport, validated) = FrontPage.rows<LiveFeedViewHolder>(FrontPage.open(tab), 2)
        val sportItems = items(sport, 3)
        assertEquals(
            listOf("Heimsieg im Derby", "Heimsieg im Derby: die Stimmen zum Spiel", "Handballerinnen im Pokal weiter"),
            sportItems.map { it.liveFeedTitle.text.toString() })

        sportItems[0].itemView.performClick()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${StandIn.BASE_URL}/rss/articles/derby.html", browser.dataString)

        items(validated, 5)[0].itemView.performClick()
        StandIn.waitUntil { shadowOf(app).nextStartedActivity?.component?.className == LoginBuyActivity::class.java.name }
    }

    @Test
    fun rebindReplacesTheFeedsRefreshAndLeavingThePageEndsIt() {
        // Idle workers of scheduled executors, the feed's refresh among them.
        fun refreshes() = Thread.getAllStackTraces().filter { (_, stack) -> stack.any { it.className.endsWith("DelayedWorkQueue") } }.keys
        val before = refreshes()
        val activity = FrontPage.open()
        FrontPage.rows<LiveFeedViewHolder>(activity)
        activity.findViewById<RecyclerView>(R.id.module_container_rv).adapter!!.notifyDataSetChanged()
        FrontPage.rows<LiveFeedViewHolder>(activity)
        StandIn.waitUntil { (refreshes() - before).size == 1 }

        activity.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        StandIn.waitUntil { (refreshes() - before).isEmpty() }
    }
}
