package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.modules.TabbarItem
import javax.inject.Provider

/**
 * The tab bar items by their configuration key ("kiosk", "webview", "abo_menu", ...). A later
 * insert under the same key replaces the earlier one.
 */
class TabBarItemFactory {

    private val tabBarItems = HashMap<String, Provider<out TabbarItem>>()

    /**
     * Keys are non-null, so getTabBarItem(null) always finds nothing and gives null.
     */
    fun insertTabBarItem(key: String, provider: Provider<out TabbarItem>) {
        tabBarItems[key] = provider
    }

    /** A new item for the key, or null when nothing is registered under it. */
    fun getTabBarItem(key: String?): TabbarItem? = tabBarItems[key]?.get()
}
