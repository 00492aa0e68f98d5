// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.payload

/**
 * Data under the schema that describes it.
 */
class SelfDescribingJson(val schema: String, val data: Any) {
    /** As sent: the data as a plain map, since an anonymous map subclass would not serialise. */
    fun toMap(): Map<String, Any?> =
        mapOf("schema" to schema, "data" to if (data is Map<*, *>) LinkedHashMap(data) else data)
}
