package dk.velrotor.live_feed

import android.content.Intent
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
    fun categoryFilterOpensInBrowserAndFailedValidationOpensLogin() {
        val tab = FrontPage.tab(
            mapOf("type" to "VLModuleLiveFeed", "rssUrl" to feed, "category" to "sport", "openItemsExternally" to true),
            mapOf("type" to "VLModuleLiveFeed", "rssUrl" to feed, "shouldValidateUser" to true)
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
}
