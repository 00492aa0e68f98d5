// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow.controller

import android.util.Log
import com.google.gson.GsonBuilder
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.LogLevel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The user the tracker's events are sent for; changes apply to events tracked afterwards.
 */
class SubjectController(var userId: String?, var useragent: String?)

/**
 * Sends each tracked event to the collector on OkHttp's threads. Failures are logged, never
 * thrown.
 */
class TrackerController(
    private val namespace: String,
    private val network: NetworkConfiguration,
    private val config: TrackerConfiguration,
    subjectConfiguration: SubjectConfiguration,
) {
    val subject = SubjectController(subjectConfiguration.userId, subjectConfiguration.useragent)

    fun track(event: AbstractEvent) {
        val json = gson.toJson(
            linkedMapOf(
                "namespace" to namespace,
                "appId" to config.appId,
                "platform" to config.devicePlatform.name,
                "timestamp" to System.currentTimeMillis(),
                "event" to event.payload(),
                "entities" to event.entities.map { it.toMap() },
                "userId" to subject.userId,
                "userAgent" to subject.useragent,
            ),
        )
        val endpoint = if ("://" in network.endpoint) network.endpoint else "https://" + network.endpoint
        val url = endpoint.toHttpUrlOrNull()
        if (url == null) {
            Log.e(TAG, "Event not sent, bad endpoint: ${network.endpoint}")
            return
        }
        val request = when (network.method) {
            HttpMethod.POST -> Request.Builder().url(url).post(json.toRequestBody(JSON_TYPE))
            HttpMethod.GET -> Request.Builder().url(url.newBuilder().addQueryParameter("event", json).build())
        }.build()
        // A failed or refused event is only logged and then lost, unlike the Snowplow tracker,
        // which keeps events in a store and retries them.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        if (config.logLevel >= LogLevel.DEBUG) Log.d(TAG, "Event sent: $json")
                    } else {
                        Log.e(TAG, "Event refused with ${it.code}: $json")
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Event not sent: $e")
            }
        })
    }

    private companion object {
        const val TAG = "SnowplowStandIn"
        val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
        val gson = GsonBuilder().serializeNulls().create()
        val client = OkHttpClient()
    }
}
