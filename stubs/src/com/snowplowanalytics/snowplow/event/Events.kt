// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.util.UUID

abstract class AbstractEvent {
    /** Context entities sent along with the event. */
    val entities: MutableList<SelfDescribingJson> = mutableListOf()

    /** The event's own part of the sent JSON. */
    abstract fun payload(): Map<String, Any?>
}

/**
 * A screen was shown; without an id a new one is given.
 */
class ScreenView(val name: String, screenId: UUID? = null) : AbstractEvent() {
    val screenId: UUID = screenId ?: UUID.randomUUID()

    override fun payload(): Map<String, Any?> =
        mapOf("type" to "screen_view", "name" to name, "id" to screenId.toString())
}

class SelfDescribing(val eventData: SelfDescribingJson) : AbstractEvent() {
    override fun payload(): Map<String, Any?> = mapOf("type" to "self_describing") + eventData.toMap()
}
