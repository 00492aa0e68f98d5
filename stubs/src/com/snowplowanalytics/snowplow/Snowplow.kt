// Stand-in for the Snowplow Android tracker (com.snowplowanalytics.snowplow), written from the app's callers.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.SubjectConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    /**
     * Creates a tracker that sends each tracked event to the network endpoint. This stand-in keeps
     * no sessions, so the session timeouts are not used.
     */
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        tracker: TrackerConfiguration,
        session: SessionConfiguration,
        subject: SubjectConfiguration,
    ): TrackerController = TrackerController(namespace, network, tracker, subject)
}
