/*
 * Fills the tab-bar item factory and authenticate manager fields of an already built
 * CSWebviewModule. injectMembers fetches one value from each provider and passes it to the static
 * setters. CSWebviewModule_Factory also calls those setters directly after constructing a module.
 */
package de.jalderel.areader.webview;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class CSWebviewModule_MembersInjector implements MembersInjector<CSWebviewModule> {
  private final Provider<TabBarItemFactory> tabbarItemFactoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public CSWebviewModule_MembersInjector(Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.tabbarItemFactoryProvider = tabbarItemFactoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static MembersInjector<CSWebviewModule> create(
      Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new CSWebviewModule_MembersInjector(tabbarItemFactoryProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(CSWebviewModule instance) {
    // Providers are queried on every call, tab-bar factory first, and any value already in either
    // field is overwritten.
    injectTabbarItemFactory(instance, tabbarItemFactoryProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  public static void injectTabbarItemFactory(CSWebviewModule instance, TabBarItemFactory tabbarItemFactory) {
    // Writes the field directly without a null check. The field must stay accessible from this
    // package, or this assignment no longer compiles.
    instance.tabbarItemFactory = tabbarItemFactory;
  }

  public static void injectAuthenticateManager(CSWebviewModule instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
