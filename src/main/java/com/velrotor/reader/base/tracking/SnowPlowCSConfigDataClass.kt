package com.velrotor.reader.base.tracking

/**
 * Top level of the remote config JSON. Gson fills it from the "snowplow" key.
 */
data class SnowPlowCSConfigDataClass(
    val snowplow: SnowplowData
)
