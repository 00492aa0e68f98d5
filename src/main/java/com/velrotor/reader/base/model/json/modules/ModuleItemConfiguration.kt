package com.velrotor.reader.base.model.json.modules

/**
 * The settings every module configuration shares. The JSON adapters assign them after
 * construction, so a key absent from the JSON keeps the default here. Sizes and margins are in
 * dp, moduleTitleSize in sp; colours are "#RRGGBB" strings.
 */
open class ModuleItemConfiguration {
    /**
     * The extra keys from the JSON, as a map without fixed types.
     */
    var extra: Map<*, *>? = null
    /**
     * With every flag false, a module shows on phones and tablets alike. ModuleContainerFragment
     * drops a module whose hide flag matches the device.
     */
    var fillContainer: Boolean = false
    var hideOnPhone: Boolean = false
    var hideOnTablet: Boolean = false
    var leftMargin: Int = 0
    var marginAboveTitle: Int = 0
    var marginBelowTitle: Int = 0
    var moduleBackgroundColor: String? = null
    var moduleItemBackgroundColor: String? = null
    var moduleItemHeadlineColor: String? = null
    var moduleItemHeadlineFont: String? = null
    var moduleItemHeadlineSize: Int? = null
    var moduleItemSubheadlineColor: String? = null
    var moduleItemSubheadlineFont: String? = null
    var moduleItemSubheadlineSize: Int? = null
    var moduleTitle: String? = null
    // An empty colour or font leaves the layout's own.
    var moduleTitleColor: String = ""
    var moduleTitleFont: String = ""
    /**
     * Defaults when the JSON leaves a key out: title size 18 sp and one row.
     */
    var moduleTitleSize: Int = 18
    var numberOfRows: Int = 1
    var type: String? = null
    // 0 keeps the module's own height.
    var moduleHeight: Int = 0
}
