package dk.velrotor.news_modules.tabbar

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.ModuleContainerFragment
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.ui.LoginBuyActivity
import dk.velrotor.news_modules.SourcePointSettingsActivity
import javax.inject.Inject

// The tab bar items registered by VlTabBarFactoryProvider, one per tab type. Only the kinds the
// app's tab configuration uses override their click handler.

/** Shows the tab's modules in a module container. */
class KioskTabBarItem @Inject constructor() : TabbarItem.ModuleContainer() {
    /**
     * Every click builds a new container fragment from this tab's configuration. The deeplink map
     * is not used here.
     */
    override fun handleUniverseClick(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>) =
        ModuleContainerFragment.newInstance(tabbarItemConfiguration)
}

/**
 * The item kinds without a body keep the click handling of their TabbarItem base class.
 */
class MyDownloadsTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class WebViewTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class SettingsTabbarItem @Inject constructor() : TabbarItem.FullScreen()

/** Opens the login and buy screen. */
class LoginBuyTabbarItem @Inject constructor() : TabbarItem.FullScreen() {
    /**
     * Every login and buy tab starts the same activity, whatever its configuration says.
     */
    override fun handleFullScreenClick(tabbarItemConfiguration: TabbarItemConfiguration): Class<*> = LoginBuyActivity::class.java
}

class InfoTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class HelpTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class PodcastTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

/** Opens the privacy settings (the consent dialog). */
class GDPRTabbarItem @Inject constructor() : TabbarItem.FullScreen() {
    /**
     * The configuration is not read: every such tab opens the same settings activity.
     */
    override fun handleFullScreenClick(tabbarItemConfiguration: TabbarItemConfiguration): Class<*> = SourcePointSettingsActivity::class.java
}

class BookmarksTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class YoutubeTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class AppSwitchTabbarItem @Inject constructor() : TabbarItem.External()

class DemoTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()

class DebugTabbarItem @Inject constructor() : TabbarItem.ModuleContainer()
