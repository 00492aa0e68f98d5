/*
 * Dagger module that provides the TabBarItemFactory, registering each tab bar item type under a
 * string key. Dagger supplies one Provider per item type, and the factory receives these providers
 * rather than built items. No item is constructed here; each is built only when something calls
 * get on its provider.
 */
package dk.velrotor.news_modules.di

import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import dagger.Module
import dagger.Provides
import dk.velrotor.news_modules.LiveFeedTabBarItem
import dk.velrotor.news_modules.tabbar.AppSwitchTabbarItem
import dk.velrotor.news_modules.tabbar.BookmarksTabbarItem
import dk.velrotor.news_modules.tabbar.DebugTabbarItem
import dk.velrotor.news_modules.tabbar.DemoTabbarItem
import dk.velrotor.news_modules.tabbar.GDPRTabbarItem
import dk.velrotor.news_modules.tabbar.HelpTabbarItem
import dk.velrotor.news_modules.tabbar.InfoTabbarItem
import dk.velrotor.news_modules.tabbar.KioskTabBarItem
import dk.velrotor.news_modules.tabbar.LoginBuyTabbarItem
import dk.velrotor.news_modules.tabbar.MyDownloadsTabbarItem
import dk.velrotor.news_modules.tabbar.PodcastTabbarItem
import dk.velrotor.news_modules.tabbar.SettingsTabbarItem
import dk.velrotor.news_modules.tabbar.WebViewTabbarItem
import dk.velrotor.news_modules.tabbar.YoutubeTabbarItem
import javax.inject.Provider
import javax.inject.Singleton

@Module()
class VlTabBarFactoryProvider {
    /**
     * Singleton scope means every injection of TabBarItemFactory in the component gets this same
     * instance with these registrations.
     */
    @Provides
    @Singleton
    fun provideTabbarFactory(
        kioskTabBarItem: Provider<KioskTabBarItem>,
        myDownloadsTabbarItem: Provider<MyDownloadsTabbarItem>,
        liveFeedTabbarItem: Provider<LiveFeedTabBarItem>,
        webViewTabbarItem: Provider<WebViewTabbarItem>,
        settingsTabbarItem: Provider<SettingsTabbarItem>,
        loginBuyTabbarItem: Provider<LoginBuyTabbarItem>,
        infoTabbarItem: Provider<InfoTabbarItem>,
        helpTabbarItem: Provider<HelpTabbarItem>,
        podcastTabbarItem: Provider<PodcastTabbarItem>,
        gdprTabbarItem: Provider<GDPRTabbarItem>,
        bookmarksTabbarItem: Provider<BookmarksTabbarItem>,
        youtubeTabbarItem: Provider<YoutubeTabbarItem>,
        appswitchTabbarItem: Provider<AppSwitchTabbarItem>,
        demoTabbarItem: Provider<DemoTabbarItem>,
        debugTabbarItem: Provider<DebugTabbarItem>,
    ): TabBarItemFactory {
        // Keys don't always match class names: GDPRTabbarItem is registered as "consent_dialog"
        // and InfoTabbarItem as "infoview", so lookups must use these exact strings. A new item
        // type needs both a constructor parameter above and an insert here.
        return TabBarItemFactory().apply {
            insertTabBarItem("kiosk", kioskTabBarItem)
            insertTabBarItem("my_downloads", myDownloadsTabbarItem)
            insertTabBarItem("live_feed", liveFeedTabbarItem)
            insertTabBarItem("webview", webViewTabbarItem)
            insertTabBarItem("settings", settingsTabbarItem)
            insertTabBarItem("loginbuy", loginBuyTabbarItem)
            insertTabBarItem("infoview", infoTabbarItem)
            insertTabBarItem("helpview", helpTabbarItem)
            insertTabBarItem("podcasts", podcastTabbarItem)
            insertTabBarItem("consent_dialog", gdprTabbarItem)
            insertTabBarItem("bookmarks", bookmarksTabbarItem)
            insertTabBarItem("youtube", youtubeTabbarItem)
            insertTabBarItem("app_switch", appswitchTabbarItem)
            insertTabBarItem("demo", demoTabbarItem)
            insertTabBarItem("debug", debugTabbarItem)
        }
    }
}
