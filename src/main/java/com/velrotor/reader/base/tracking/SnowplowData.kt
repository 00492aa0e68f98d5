package com.velrotor.reader.base.tracking

/**
 * Tracker settings inside the "snowplow" object. Gson sets fields by name, so a missing key leaves
 * a non-null property null at runtime.
 */
data class SnowplowData(
    val namespace: String,
    val networkConfiguration: NetworkConfiguration,
    val trackerConfiguration: TrackerConfiguration,
    val sessionConfiguration: SessionConfiguration,
    val igluSchemas: IgluSchemas,
    val cmpId: String,
)
