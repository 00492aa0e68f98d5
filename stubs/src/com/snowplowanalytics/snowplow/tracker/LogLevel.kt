// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.tracker

/**
 * How much the tracker logs, from nothing to every sent event; the remote config names a constant
 * by its name.
 */
enum class LogLevel { OFF, ERROR, DEBUG, VERBOSE }
