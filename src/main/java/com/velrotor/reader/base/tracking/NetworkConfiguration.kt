/*
 * Collector endpoint and HTTP method string from the remote Snowplow configuration.
 */
package com.velrotor.reader.base.tracking

data class NetworkConfiguration(
    val endpoint: String,
    val method: String,
)
