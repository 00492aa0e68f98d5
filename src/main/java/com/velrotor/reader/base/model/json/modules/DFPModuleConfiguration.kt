/*
 * Describes one ad module's settings as parsed from JSON by Moshi, and extends
 * ModuleItemConfiguration so it can sit among the other module configurations.
 */
package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter makes Moshi generate an adapter at build time instead of using reflection. Every
 * parameter is nullable, so absent keys parse to null.
 */
@JsonClass(generateAdapter = true)
data class DFPModuleConfiguration(
        @Json(name = "adHeight") val adHeight                     : Int?          ,
        @Json(name = "adUnitId") val adUnitId                     : String?       ,
        @Json(name = "adWidth") val adWidth                      : Int?          ,
        @Json(name = "issue") val issue                      : String?       ,
        @Json(name = "templateId") val templateId                  : String?       ,
        @Json(name = "titleKeys") val titleKeys                   : List<String>? ,
        @Json(name = "titleValues") val titleValues                 : List<String>? ,
        @Json(name = "dfpTargetingKeys") val dfpTargetingKeys : List<String>? ,
        @Json(name = "dfpTargetingValues") val dfpTargetingValues : List<String>?) : ModuleItemConfiguration()
