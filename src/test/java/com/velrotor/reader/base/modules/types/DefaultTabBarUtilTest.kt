/*
 * Checks that DefaultTabBarUtil fills only missing values for tab types it knows, and which tab
 * types may be saved.
 */
package com.velrotor.reader.base.modules.types

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultTabBarUtilTest {

    @Test
    fun fillsOnlyMissingValuesOfKnownTypes() {
        val resources = ContextHolder.instance.appResources
        // Kiosk is a known type: the given title stays and the missing icon becomes ic_tab_kiosk.
        val kiosk = DefaultTabBarUtil(resources, TabbarItemConfiguration(type = "kiosk", tabbarTitle = "Zeitungen")).checkTabBar()
        assertEquals("Zeitungen" to "ic_tab_kiosk", kiosk.tabbarTitle to kiosk.tabbarIcon)
        // abo_menu gets no defaults, so both values stay null.
        val unknown = DefaultTabBarUtil(resources, TabbarItemConfiguration(type = "abo_menu")).checkTabBar()
        assertEquals(null to null, unknown.tabbarTitle to unknown.tabbarIcon)
    }

    @Test
    fun webViewAndAppSwitchTabsAreNotSaved() {
        // webview and app_switch tabs may not be saved, while kiosk and abo_menu may.
        assertEquals(listOf(false, false, true, true),
            listOf("webview", "app_switch", "kiosk", "abo_menu").map { TabbarItemType.permissionToSaveTabBarItem(it) })
    }
}
