package com.velrotor.reader.base.model.json.configuration

/**
 * One item of the tab bar configuration. Missing titles and icons are filled in by
 * DefaultTabBarUtil. A module container tab lists its modules as raw JSON objects, so each module's
 * JSON can be read by the adapter of its own configuration class (picked by its "type").
 */
class TabbarItemConfiguration(
    val tabbarId: String? = null,
    val type: String? = null,
    var tabbarTitle: String? = null,
    var tabbarIcon: String? = null,
    val region: List<RegionItemConfiguration>? = null,
    val modules: List<Map<String, Any?>>? = null
)
