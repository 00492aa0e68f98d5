/*
 * Holds one instance each of AuthenticateManager, KioskRepository and Navigator, created on first
 * use. It hands those same instances to every object it injects: the application,
 * UniverseActivity, AboMenuFragment, LoginBuyActivity and the live feed module. Tab bar items and
 * module types are registered as Provider objects whose get builds a new instance on each call.
 * The tab bar item factory and the module factory themselves are built only once. Activities and
 * fragments reach this graph through EntryPoints, which gets it from
 * Hilt_ApplicationMHN.generatedComponent.
 */
package de.jalderel.areader

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleContainerFragment
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity_GeneratedInjector
import com.velrotor.reader.ui.LoginBuyActivity
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.Provider
import de.jalderel.areader.webview.CSWebviewModule_Factory
import dk.velrotor.app_switch.AppSwitchModule
import dk.velrotor.dfp.DFPModule
import dk.velrotor.live_feed.LiveFeedModule
import dk.velrotor.news_modules.LiveFeedTabBarItem
import dk.velrotor.news_modules.UniverseActivity
import dk.velrotor.news_modules.UniverseActivity_GeneratedInjector
import dk.velrotor.news_modules.UniverseActivity_MembersInjector
import dk.velrotor.news_modules.di.VlTabBarFactoryProvider
import dk.velrotor.news_modules.di.VlTabBarFactoryProvider_ProvideTabbarFactoryFactory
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
import jalvabex.AboMenuFragment
import jalvabex.AboMenuFragment_GeneratedInjector
import jalvabex.AboMenuTabbarItem

/**
 * The app's object graph, written by hand in place of the singleton component Hilt would generate
 * (no annotation processing runs in this build). It holds the app's singletons and builds objects
 * through the generated factories and members injectors that ship with the code.
 */
class ApplicationGraph(private val application: ApplicationMHN) : GeneratedComponent,
    UniverseActivity_GeneratedInjector, AboMenuFragment_GeneratedInjector,
    ModuleContainerFragment.ModuleContainerEntryPoint, LoginBuyActivity_GeneratedInjector {

    /**
     * Kotlin's default lazy is synchronized, so these are created once even under concurrent first
     * access, and every caller shares the same instance.
     */
    private val authenticateManager by lazy { AuthenticateManager() }
    private val kioskRepository by lazy { KioskRepository() }
    private val navigator by lazy { Navigator() }

    /** VlTabBarFactoryProvider's @Singleton binding. */
    private val tabBarItemFactory: TabBarItemFactory by lazy {
        // The fifteen providers are positional and must follow the order of the generated
        // factory's create parameters. get() is called once here and the result is kept, which
        // gives the single shared factory.
        VlTabBarFactoryProvider_ProvideTabbarFactoryFactory.create(
            VlTabBarFactoryProvider(),
            provider { KioskTabBarItem() }, provider { MyDownloadsTabbarItem() },
            provider { LiveFeedTabBarItem() }, provider { WebViewTabbarItem() },
            provider { SettingsTabbarItem() }, provider { LoginBuyTabbarItem() },
            provider { InfoTabbarItem() }, provider { HelpTabbarItem() },
            provider { PodcastTabbarItem() }, provider { GDPRTabbarItem() },
            provider { BookmarksTabbarItem() }, provider { YoutubeTabbarItem() },
            provider { AppSwitchTabbarItem() }, provider { DemoTabbarItem() },
            provider { DebugTabbarItem() }
        ).get()
    }

    /** The module types of the news modules; the app adds its own (ApplicationMHN.onCreate). */
    @Suppress("UNCHECKED_CAST")
    private val vlModuleFactory: VLModuleFactory by lazy {
        // Each provider builds a fresh module on every get. The casts only widen the generic type
        // for insertModule's parameter and are not checked at run time, because generics are
        // erased.
        VLModuleFactory().apply {
            // The ad module receives the application and the shared KioskRepository.
            insertModule(DFP_MODULE_TYPE, provider { DFPModule(application, kioskRepository) } as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>)
            insertModule(LIVE_FEED_MODULE_TYPE, provider {
                // authenticateManager is assigned after construction, since the constructor takes
                // only the navigator.
                LiveFeedModule(navigator).also { it.authenticateManager = authenticateManager }
            } as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>)
            insertModule(APP_SWITCH_MODULE_TYPE, provider { AppSwitchModule() } as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>)
        }
    }

    /**
     * Runs from Hilt_ApplicationMHN.onCreate before super.onCreate. csWebviewModule gets providers
     * that return the shared factory and manager on each get, while aboMenuTabbarItem gets a
     * provider that makes a new item on each get.
     */
    fun injectApplicationMHN(app: ApplicationMHN) {
        app.authenticateManager = authenticateManager
        app.aboMenuTabbarItem = provider { AboMenuTabbarItem() }
        app.csWebviewModule = CSWebviewModule_Factory.create(provider { tabBarItemFactory }, provider { authenticateManager })
        app.tabBarItemFactory = tabBarItemFactory
        app.vlModuleFactory = vlModuleFactory
    }

    /**
     * Arguments are positional and must match the members injector's create. kioskRepository,
     * navigator and authenticateManager each appear twice, and both times yield the same shared
     * instance. The resources and preferences providers read their holders again on every get.
     */
    override fun injectUniverseActivity(activity: UniverseActivity) {
        UniverseActivity_MembersInjector.create(
            provider { OpenCatalogHelper() }, provider { ContextHolder.getInstance().appResources },
            provider { AppPrefs.instance() }, provider { AudioPlayerHelper() }, provider { AudioRepository() },
            provider { authenticateManager }, provider { kioskRepository }, provider { navigator },
            provider { UserPreferences.instance() }, provider { tabBarItemFactory },
            provider { kioskRepository }, provider { navigator }, provider { authenticateManager }
        ).injectMembers(activity)
    }

    override fun injectAboMenuFragment(fragment: AboMenuFragment) {
        fragment.authenticateManager = authenticateManager
    }

    /**
     * The same AuthenticateManager instance that the application and UniverseActivity receive.
     */
    override fun injectLoginBuyActivity(activity: LoginBuyActivity) {
        activity.authenticateManager = authenticateManager
    }

    /**
     * Serves ModuleContainerFragment.ModuleContainerEntryPoint with the factory built once with
     * the three module types.
     */
    override fun vlModuleFactory(): VLModuleFactory = vlModuleFactory

    /**
     * Calls create on every get. Wrapped around a constructor, it gives a new object each time;
     * wrapped around a lazy property, it gives the shared instance.
     */
    private fun <T> provider(create: () -> T): Provider<T> = object : Provider<T> {
        override fun get(): T = create()
    }

    /**
     * Keys under which the three modules are inserted; a lookup by any other string does not reach
     * them.
     */
    companion object {
        const val DFP_MODULE_TYPE = "VLModuleDFP"
        const val LIVE_FEED_MODULE_TYPE = "VLModuleLiveFeed"
        const val APP_SWITCH_MODULE_TYPE = "VLModuleAppSwitch"
    }
}
