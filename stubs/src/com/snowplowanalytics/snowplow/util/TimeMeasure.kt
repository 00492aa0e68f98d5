// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.util

import java.util.concurrent.TimeUnit

data class TimeMeasure(val value: Long, val unit: TimeUnit)
