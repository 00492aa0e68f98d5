/*
 * Groups the string constants that name tab bar item types, which DefaultTabBarUtil matches
 * against a configuration's type. Also decides which types may be saved.
 */
package com.velrotor.reader.base.modules.types

sealed class TabbarItemType {
    companion object {
        const val MY_DOWNLOADS = "my_downloads"
        const val YOUTUBE = "youtube"
        const val HELPVIEW = "helpview"
        const val DEMO = "demo"
        const val DEBUG = "debug"
        const val KIOSK = "kiosk"
        const val INFOVIEW = "infoview"
        const val PODCASTS = "podcasts"
        const val LIVE_FEED = "live_feed"
        const val WEB_VIEW = "webview"
        const val APP_SWITCH = "app_switch"
        const val SETTINGS = "settings"
        const val CONSENT_DIALOG = "consent_dialog"
        const val LOGINBUY = "loginbuy"
        const val BOOKMARKS = "bookmarks"

        /**
         * Returns false only for "webview" and "app_switch". Any other string is allowed,
         * including strings outside these constants.
         */
        fun permissionToSaveTabBarItem(type: String): Boolean {
            return type != WEB_VIEW && type != APP_SWITCH
        }
    }
}
