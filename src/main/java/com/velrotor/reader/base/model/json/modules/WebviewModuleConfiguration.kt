package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonClass

/**
 * The web view module's settings. The annotation makes Moshi use the hand-written
 * WebviewModuleConfigurationJsonAdapter beside this class; its reflective constructor lookup fixes
 * the order, types and defaults of these parameters (url has no default).
 */
@JsonClass(generateAdapter = true)
class WebviewModuleConfiguration(
    val disableCache: Boolean = false,
    val hardwareAccelerated: Boolean = true,
    val openInternally: Boolean = false,
    val url: String?,
    val wrapContent: Boolean = false,
    val validate: Boolean? = false
) : ModuleItemConfiguration()
