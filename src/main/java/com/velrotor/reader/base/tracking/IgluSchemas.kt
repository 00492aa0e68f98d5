/*
 * Three Iglu schema strings from the remote Snowplow configuration JSON.
 */
package com.velrotor.reader.base.tracking

data class IgluSchemas(
    val nozmhn_user_v2: String,
    val nozmhn_epaper_data: String,
    val nozmhn_epaper_article_pageview: String,
)
