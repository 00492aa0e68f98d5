/*
 * Describes a publication module's settings as a Moshi JSON model; keys missing from the JSON fall
 * back to the defaults below. The default moduleDateFormat is read from app resources through
 * ContextHolder on every construction that lacks it, so that holder must be ready first.
 */
package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R

@JsonClass(generateAdapter = true)
class PublicationModuleConfiguration(
  @Json(name = "archive") val archive: Boolean = false,
  @Json(name = "relatedDates") val relatedDates: String = "",
  @Json(name = "limit") val limit: Int = 14,
  @Json(name = "matchTags") val matchTags: String = "all",
  @Json(name = "mode") val mode: String = "titles",
  @Json(name = "moduleDateFormat") var moduleDateFormat: String = ContextHolder.getInstance().appResources.getString(R.string.publication_module_date),
  @Json(name = "showDate") var showDate: Boolean = false,
  @Json(name = "showTitle") var showTitle: Boolean = false,
  @Json(name = "skipLatestPublication") var skipLatestPublication: Boolean = false,
  @Json(name = "tags") val tags: String = "",
  @Json(name = "tagsCombinationMode") val tagsCombinationMode: String = "intersection",
  @Json(name = "titles") val titles: List<String>?
) : ModuleItemConfiguration()
