// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure

/**
 * The collector the events go to; an endpoint without a scheme is reached over https.
 */
class NetworkConfiguration(val endpoint: String, val method: HttpMethod)

class SessionConfiguration(val foregroundTimeout: TimeMeasure, val backgroundTimeout: TimeMeasure)

/**
 * TrackerController.track reads only appId, devicePlatform and logLevel of these settings. It
 * attaches no session, platform, screen or application entities and tracks nothing by itself,
 * whereas the Snowplow tracker adds such entities and autotracks when these flags are on.
 */
class TrackerConfiguration(val appId: String) {
    var sessionContext = true; private set
    var geoLocationContext = false; private set
    var platformContext = true; private set
    var lifecycleAutotracking = false; private set
    var screenViewAutotracking = false; private set
    var screenContext = true; private set
    var applicationContext = true; private set
    var exceptionAutotracking = false; private set
    var installAutotracking = false; private set
    var logLevel = LogLevel.OFF; private set
    var devicePlatform = DevicePlatform.Mobile; private set
    var diagnosticAutotracking = false; private set
    var userAnonymisation = false; private set

    fun sessionContext(value: Boolean) = apply { sessionContext = value }
    fun geoLocationContext(value: Boolean) = apply { geoLocationContext = value }
    fun platformContext(value: Boolean) = apply { platformContext = value }
    fun lifecycleAutotracking(value: Boolean) = apply { lifecycleAutotracking = value }
    fun screenViewAutotracking(value: Boolean) = apply { screenViewAutotracking = value }
    fun screenContext(value: Boolean) = apply { screenContext = value }
    fun applicationContext(value: Boolean) = apply { applicationContext = value }
    fun exceptionAutotracking(value: Boolean) = apply { exceptionAutotracking = value }
    fun installAutotracking(value: Boolean) = apply { installAutotracking = value }
    fun logLevel(value: LogLevel) = apply { logLevel = value }
    fun devicePlatform(value: DevicePlatform) = apply { devicePlatform = value }
    fun diagnosticAutotracking(value: Boolean) = apply { diagnosticAutotracking = value }
    fun userAnonymisation(value: Boolean) = apply { userAnonymisation = value }
}

/**
 * The user the events are sent for.
 */
class SubjectConfiguration {
    var useragent: String? = null; private set
    var userId: String? = null; private set

    fun useragent(value: String?) = apply { useragent = value }
    fun userId(value: String?) = apply { userId = value }
}
