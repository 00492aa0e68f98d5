/*
 * Builds a CSWebviewModule on each get() call. It constructs the module with its no-arg
 * constructor, then fills the tab-bar item factory and the authenticate manager. It does so by
 * passing values fetched from the two providers to the static setters of
 * CSWebviewModule_MembersInjector.
 */
package de.jalderel.areader.webview;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CSWebviewModule_Factory implements Factory<CSWebviewModule> {
  private final Provider<TabBarItemFactory> tabbarItemFactoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public CSWebviewModule_Factory(Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.tabbarItemFactoryProvider = tabbarItemFactoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  @Override
  public CSWebviewModule get() {
    // Fields are set only after construction, so the module's constructor cannot rely on either
    // injected field.
    CSWebviewModule instance = newInstance();
    // Each get() asks both providers again, so whether values are shared between modules depends
    // on what the providers return.
    CSWebviewModule_MembersInjector.injectTabbarItemFactory(instance, tabbarItemFactoryProvider.get());
    CSWebviewModule_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    return instance;
  }

  public static CSWebviewModule_Factory create(Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new CSWebviewModule_Factory(tabbarItemFactoryProvider, authenticateManagerProvider);
  }

  /**
   * Returns a module whose two injected fields are still unset.
   */
  public static CSWebviewModule newInstance() {
    return new CSWebviewModule();
  }
}
