package com.velrotor.reader.base.model.json.modules

/**
 * The app switch module's settings: the application to open and its button image per device and
 * orientation, each a URL or the name of a drawable. The drawable names are never null, so they
 * default to the bundled images.
 */
class AppSwitchModuleConfiguration(
    val applicationId: String? = null,
    val drawableForButtonImage_phone: String = "app_switch_phone",
    val drawableForButtonImage_tablet_landscape: String = "app_switch_tablet_landscape",
    val drawableForButtonImage_tablet_portrait: String = "app_switch_tablet_portrait",
    val urlForButtonImage_phone: String? = null,
    val urlForButtonImage_tablet_landscape: String? = null,
    val urlForButtonImage_tablet_portrait: String? = null
) : ModuleItemConfiguration()
