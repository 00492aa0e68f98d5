// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.tracker

/**
 * The platform an event comes from; the remote config names a constant by its name.
 */
enum class DevicePlatform { Web, Mobile, Desktop, ServerSideApp, General, ConnectedTV, GameConsole, InternetOfThings }
