// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.network

enum class HttpMethod { GET, POST }
