/*
 * Supplies a TabBarItemFactory to the Dagger graph. The constructor or create stores a module
 * instance plus fifteen providers, one per tab item type. Each get() passes the providers
 * themselves, not their values, to the module's provideTabbarFactory, so the module decides which
 * tab items to build and when. The result is checked for null before it is returned. Nothing here
 * caches it, so repeated get() calls ask the module again.
 */
package dk.velrotor.news_modules.di;

import com.velrotor.reader.base.modules.factory.TabBarItemFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dk.velrotor.news_modules.LiveFeedTabBarItem;
import dk.velrotor.news_modules.tabbar.AppSwitchTabbarItem;
import dk.velrotor.news_modules.tabbar.BookmarksTabbarItem;
import dk.velrotor.news_modules.tabbar.DebugTabbarItem;
import dk.velrotor.news_modules.tabbar.DemoTabbarItem;
import dk.velrotor.news_modules.tabbar.GDPRTabbarItem;
import dk.velrotor.news_modules.tabbar.HelpTabbarItem;
import dk.velrotor.news_modules.tabbar.InfoTabbarItem;
import dk.velrotor.news_modules.tabbar.KioskTabBarItem;
import dk.velrotor.news_modules.tabbar.LoginBuyTabbarItem;
import dk.velrotor.news_modules.tabbar.MyDownloadsTabbarItem;
import dk.velrotor.news_modules.tabbar.PodcastTabbarItem;
import dk.velrotor.news_modules.tabbar.SettingsTabbarItem;
import dk.velrotor.news_modules.tabbar.WebViewTabbarItem;
import dk.velrotor.news_modules.tabbar.YoutubeTabbarItem;

/**
 * get() keeps no record of an earlier result. Two calls can therefore yield two different
 * TabBarItemFactory objects if the module builds a new one per call.
 */
public final class VlTabBarFactoryProvider_ProvideTabbarFactoryFactory implements Factory<TabBarItemFactory> {
  /**
   * This is the module whose provideTabbarFactory does the actual construction. The same instance
   * is reused on every get().
   */
  private final VlTabBarFactoryProvider module;

  /**
   * Fifteen providers follow, each of a distinct type. Each one is handed to the module
   * unresolved, and this class never calls get() on any of them.
   */
  private final Provider<KioskTabBarItem> kioskTabBarItemProvider;

  private final Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider;

  private final Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider;

  private final Provider<WebViewTabbarItem> webViewTabbarItemProvider;

  private final Provider<SettingsTabbarItem> settingsTabbarItemProvider;

  private final Provider<LoginBuyTabbarItem> loginBuyTabbarItemProvider;

  private final Provider<InfoTabbarItem> infoTabbarItemProvider;

  private final Provider<HelpTabbarItem> helpTabbarItemProvider;

  private final Provider<PodcastTabbarItem> podcastTabbarItemProvider;

  private final Provider<GDPRTabbarItem> gdprTabbarItemProvider;

  private final Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider;

  private final Provider<YoutubeTabbarItem> youtubeTabbarItemProvider;

  private final Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider;

  private final Provider<DemoTabbarItem> demoTabbarItemProvider;

  private final Provider<DebugTabbarItem> debugTabbarItemProvider;

  /**
   * Only the references are stored, with no null checks. A null argument reaches the module
   * unchanged on the next get().
   */
  public VlTabBarFactoryProvider_ProvideTabbarFactoryFactory(VlTabBarFactoryProvider module,
      Provider<KioskTabBarItem> kioskTabBarItemProvider,
      Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      Provider<SettingsTabbarItem> settingsTabbarItemProvider,
      Provider<LoginBuyTabbarItem> loginBuyTabbarItemProvider,
      Provider<InfoTabbarItem> infoTabbarItemProvider,
      Provider<HelpTabbarItem> helpTabbarItemProvider,
      Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      Provider<DemoTabbarItem> demoTabbarItemProvider,
      Provider<DebugTabbarItem> debugTabbarItemProvider) {
    this.module = module;
    this.kioskTabBarItemProvider = kioskTabBarItemProvider;
    this.myDownloadsTabbarItemProvider = myDownloadsTabbarItemProvider;
    this.liveFeedTabbarItemProvider = liveFeedTabbarItemProvider;
    this.webViewTabbarItemProvider = webViewTabbarItemProvider;
    this.settingsTabbarItemProvider = settingsTabbarItemProvider;
    this.loginBuyTabbarItemProvider = loginBuyTabbarItemProvider;
    this.infoTabbarItemProvider = infoTabbarItemProvider;
    this.helpTabbarItemProvider = helpTabbarItemProvider;
    this.podcastTabbarItemProvider = podcastTabbarItemProvider;
    this.gdprTabbarItemProvider = gdprTabbarItemProvider;
    this.bookmarksTabbarItemProvider = bookmarksTabbarItemProvider;
    this.youtubeTabbarItemProvider = youtubeTabbarItemProvider;
    this.appswitchTabbarItemProvider = appswitchTabbarItemProvider;
    this.demoTabbarItemProvider = demoTabbarItemProvider;
    this.debugTabbarItemProvider = debugTabbarItemProvider;
  }

  @Override
  public TabBarItemFactory get() {
    // Delegates to the static helper with the stored fields in constructor order. Because the
    // providers are passed lazily, an item whose provider the module never calls is never created.
    // Any failure while building items happens inside this module call, not when the factory is
    // constructed.
    return provideTabbarFactory(module, kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsTabbarItemProvider, loginBuyTabbarItemProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider);
  }

  /**
   * Does the same as calling the constructor with the arguments in the same order. Every provider
   * parameter has its own type, so passing two of them in the wrong order fails to compile instead
   * of mixing up tab items.
   */
  public static VlTabBarFactoryProvider_ProvideTabbarFactoryFactory create(
      VlTabBarFactoryProvider module, Provider<KioskTabBarItem> kioskTabBarItemProvider,
      Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      Provider<SettingsTabbarItem> settingsTabbarItemProvider,
      Provider<LoginBuyTabbarItem> loginBuyTabbarItemProvider,
      Provider<InfoTabbarItem> infoTabbarItemProvider,
      Provider<HelpTabbarItem> helpTabbarItemProvider,
      Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      Provider<DemoTabbarItem> demoTabbarItemProvider,
      Provider<DebugTabbarItem> debugTabbarItemProvider) {
    return new VlTabBarFactoryProvider_ProvideTabbarFactoryFactory(module, kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsTabbarItemProvider, loginBuyTabbarItemProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider);
  }

  /**
   * The parameters are typed as javax.inject.Provider while the fields are
   * dagger.internal.Provider. The call in get() compiles only because the latter type is
   * assignable to the former. Being public and static, this method can run the module with any set
   * of providers, without a factory instance.
   */
  public static TabBarItemFactory provideTabbarFactory(VlTabBarFactoryProvider instance,
      javax.inject.Provider<KioskTabBarItem> kioskTabBarItemProvider,
      javax.inject.Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      javax.inject.Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      javax.inject.Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      javax.inject.Provider<SettingsTabbarItem> settingsTabbarItemProvider,
      javax.inject.Provider<LoginBuyTabbarItem> loginBuyTabbarItemProvider,
      javax.inject.Provider<InfoTabbarItem> infoTabbarItemProvider,
      javax.inject.Provider<HelpTabbarItem> helpTabbarItemProvider,
      javax.inject.Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      javax.inject.Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      javax.inject.Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      javax.inject.Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      javax.inject.Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      javax.inject.Provider<DemoTabbarItem> demoTabbarItemProvider,
      javax.inject.Provider<DebugTabbarItem> debugTabbarItemProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // callers of get() never receive a null TabBarItemFactory. A non-null result is returned
    // unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideTabbarFactory(kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsTabbarItemProvider, loginBuyTabbarItemProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider));
  }
}
