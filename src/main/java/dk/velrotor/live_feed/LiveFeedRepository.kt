package dk.velrotor.live_feed

import android.util.Xml
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.Logging
import dk.velrotor.live_feed.util.HolderResult
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Fetches an RSS 2.0 feed and reads its items.
 */
class LiveFeedRepository {

    companion object {
        /**
         * One client is shared by all instances, so its connections and threads are reused.
         */
        private val client = OkHttpClient()

        /** RFC 822 dates as feeds write them, with a numeric or a named zone. */
        private val PUB_DATE_PATTERNS = listOf("EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz")
    }

    /**
     * The feed's items in feed order. A failed request or an unreadable feed gives an empty list,
     * which leaves the items shown before on screen.
     */
    suspend fun getLiveFeedItems(url: String): List<FullRSS> = withContext(Dispatchers.IO) {
        // Exceptions other than these two propagate to the caller.
        val items = try {
            // use closes the response. A status other than success gives an empty list.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) parseItems(response.body!!.byteStream()) else emptyList()
            }
        } catch (e: IOException) {
            Logging.debug(this@LiveFeedRepository, "Live feed $url not fetched: ${e.message}")
            emptyList()
        } catch (e: XmlPullParserException) {
            Logging.debug(this@LiveFeedRepository, "Live feed $url not readable: ${e.message}")
            emptyList()
        }
        // Stored even when empty, so a failed fetch also replaces the held items.
        HolderResult.items = items
        items
    }

    private fun parseItems(input: InputStream): List<FullRSS> {
        val parser = Xml.newPullParser()
        // With namespaces off, prefixed names such as "media:content" arrive as written and are
        // matched literally.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        // A null encoding lets the parser detect it from the document.
        parser.setInput(input, null)

        val items = mutableListOf<FullRSS>()
        // Null outside an item, so channel-level tags such as its own title and link are skipped.
        var fields: MutableMap<String, String>? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                val current = fields
                when {
                    parser.name == "item" -> fields = mutableMapOf()
                    current == null -> {}
                    // The first image wins: an image enclosure, a media content or a media thumbnail.
                    parser.name == "enclosure" || parser.name == "media:content" || parser.name == "media:thumbnail" -> {
                        val type = parser.getAttributeValue(null, "type")
                        val medium = parser.getAttributeValue(null, "medium")
                        // Without a type, the medium attribute decides, and with neither, the
                        // element counts as an image. For example, "image/jpeg" counts and
                        // "video/mp4" does not, whatever the medium.
                        val isImage = type?.startsWith("image") ?: (medium == null || medium == "image")
                        val imageUrl = parser.getAttributeValue(null, "url")
                        if (isImage && imageUrl != null && "image" !in current) current["image"] = imageUrl
                    }
                    // putIfAbsent keeps the first of repeated tags, such as the first category.
                    // nextText reads up to the end tag.
                    parser.name in listOf("title", "link", "guid", "category", "pubDate") ->
                        current.putIfAbsent(parser.name, parser.nextText().trim())
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "item") {
                // Only items that were started yield an entry. A stray end tag adds nothing.
                fields?.let { items.add(toFullRSS(it)) }
                fields = null
            }
        }
        return items
    }

    /**
     * The publication time is given as "yyyy-MM-dd HH:mm" in the device's zone; an item without a
     * readable date has it empty. An item without a guid is known by its link.
     */
    private fun toFullRSS(fields: Map<String, String>): FullRSS {
        val date = fields["pubDate"]?.let { parsePubDate(it) }
        return FullRSS(
            guid = fields["guid"] ?: fields["link"] ?: "",
            title = fields["title"],
            link = fields["link"],
            published = date?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(it) } ?: "",
            category = fields["category"],
            image = fields["image"]
        )
    }

    private fun parsePubDate(pubDate: String): Date? {
        for (pattern in PUB_DATE_PATTERNS) {
            try {
                // Locale.US lets English day and month names parse on any device locale. A new
                // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
                return SimpleDateFormat(pattern, Locale.US).parse(pubDate)
            } catch (e: ParseException) {
            }
        }
        // No pattern matched, so the item's published time stays empty.
        return null
    }
}
