package com.velrotor.reader.base.model.json.modules

/**
 * The live feed module's settings: the RSS url, an optional category filter, and whether items
 * are validated first, opened externally or shown without images. A null leaves the choice to
 * the app's resources.
 */
class LiveFeedModuleConfiguration(
    val rssUrl: String? = null,
    val category: String? = null,
    val shouldValidateUser: Boolean? = null,
    val openItemsExternally: Boolean? = null,
    val disableImages: Boolean? = null
) : ModuleItemConfiguration()
