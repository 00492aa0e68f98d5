/*
 * Fills in a missing title and icon on one tab bar item configuration, using string resources
 * chosen by the item's type string. The public checkTabBar maps the type to a pair of resource ids
 * and hands them to the private overload. The overload writes into the same configuration object
 * given to the constructor and returns it. A type outside the listed constants comes back
 * unchanged. Values that are already set are kept, so calling it again changes nothing.
 */
package com.velrotor.reader.base.modules.types

import android.util.Log
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

class DefaultTabBarUtil (
    val appResources: AppResources,
    val tabbarItemConfiguration: TabbarItemConfiguration
) {

    private val TAG = "DefaultTabBarUtil"

    /**
     * The result is always the constructor's configuration object itself, so anyone holding that
     * object sees the filled-in fields too.
     */
    fun checkTabBar(): TabbarItemConfiguration {
        return when (tabbarItemConfiguration.type) {
            TabbarItemType.MY_DOWNLOADS -> {
                checkTabBar(R.string.my_downloads_default_title, R.string.my_downloads_default_icon)
            }
            TabbarItemType.YOUTUBE -> {
                checkTabBar(R.string.youtube_default_title, R.string.youtube_default_icon)
            }
            TabbarItemType.HELPVIEW -> {
                checkTabBar(R.string.helpview_default_title, R.string.helpview_default_icon)
            }
            TabbarItemType.DEMO -> {
                checkTabBar(R.string.demo_default_title, R.string.demo_default_icon)
            }
            TabbarItemType.DEBUG -> {
                checkTabBar(R.string.debug_default_title, R.string.debug_default_icon)
            }
            TabbarItemType.KIOSK -> {
                checkTabBar(R.string.kiosk_default_title, R.string.kiosk_default_icon)
            }
            TabbarItemType.INFOVIEW -> {
                checkTabBar(R.string.infoview_default_title, R.string.infoview_default_icon)
            }
            TabbarItemType.PODCASTS -> {
                checkTabBar(R.string.podcast_default_title, R.string.podcasts_default_icon)
            }
            TabbarItemType.LIVE_FEED -> {
                checkTabBar(R.string.live_feed_default_title, R.string.live_feed_default_icon)
            }
            TabbarItemType.WEB_VIEW -> {
                checkTabBar(R.string.web_view_default_title, R.string.web_view_default_icon)
            }
            TabbarItemType.APP_SWITCH -> {
                checkTabBar(R.string.app_switch_default_title, R.string.app_switch_default_icon)
            }
            TabbarItemType.SETTINGS -> {
                checkTabBar(R.string.settings_default_title, R.string.settings_default_icon)
            }
            TabbarItemType.CONSENT_DIALOG -> {
                checkTabBar(R.string.consent_dialog_default_title, R.string.consent_dialog_default_icon)
            }
            TabbarItemType.LOGINBUY -> {
                checkTabBar(R.string.loginbuy_default_title, R.string.loginbuy_default_icon)
            }
            TabbarItemType.BOOKMARKS -> {
                checkTabBar(R.string.bookmarks_default_title, R.string.bookmarks_default_icon)
            }
            else -> {
                tabbarItemConfiguration
            }
        }
    }

    /**
     * A field is filled only while it is still null and its resource id is not 0, so an id of 0
     * means "no default". The title and the icon are looked up in separate try blocks, so a failed
     * title lookup does not stop the icon from being filled. On failure the field stays null and
     * only a log line is written.
     */
    private fun checkTabBar(defaultTitleTabBarItem: Int, defaultIconTabBarItem: Int): TabbarItemConfiguration {
        tabbarItemConfiguration.apply {
            if (tabbarTitle == null && defaultTitleTabBarItem != 0) {
                try {
                    tabbarTitle = appResources.getString(defaultTitleTabBarItem)
                } catch (e: Exception) {
                    Log.e(TAG, "checkTabBarItemDefaultValues: Error on getting the default title for the type ${tabbarItemConfiguration.type}")
                }

            }
            if (tabbarIcon == null && defaultIconTabBarItem != 0) {
                try {
                    // The icon default is read as a string resource, so tabbarIcon holds text
                    // rather than a drawable id.
                    tabbarIcon = appResources.getString(defaultIconTabBarItem)
                } catch (e: Exception) {
                    Log.e(TAG, "checkTabBarItemDefaultValues: Error on getting the default icon for the type ${tabbarItemConfiguration.type}")
                }
            }
        }

        return tabbarItemConfiguration
    }
}
