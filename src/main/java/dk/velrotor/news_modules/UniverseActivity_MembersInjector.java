/*
 * Fills an activity's dependency fields from Dagger providers. The class keeps thirteen providers
 * that come in through the constructor or create. For each injection, injectMembers calls get()
 * once on each provider, in declaration order. It hands the first nine values to the base
 * activity's injector and the last four to this class's static setters, which write fields
 * declared on UniverseActivity. Values are fetched on every call, so whether an object is fresh or
 * shared depends on each provider's binding.
 */
package dk.velrotor.news_modules;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class UniverseActivity_MembersInjector implements MembersInjector<UniverseActivity> {
  private final Provider<OpenCatalogHelper> openCatalogHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  private final Provider<TabBarItemFactory> tabbarItemFactoryProvider;

  /**
   * This is a second KioskRepository provider, separate from kioskRepositoryProvider. The first
   * feeds the base activity's field and this one feeds the subclass's own kioskRepository field,
   * so the two fields hold the same object only if both providers return it. navigatorProvider2
   * and authenticateManagerProvider2 pair up with their first-named counterparts the same way.
   */
  private final Provider<KioskRepository> kioskRepositoryProvider2;

  private final Provider<Navigator> navigatorProvider2;

  private final Provider<AuthenticateManager> authenticateManagerProvider2;

  /**
   * Each argument is stored as given, with no null check. A null provider only shows up as a
   * NullPointerException when injectMembers calls get() on it.
   */
  public UniverseActivity_MembersInjector(Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateManager> authenticateManagerProvider2) {
    this.openCatalogHelperProvider = openCatalogHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.tabbarItemFactoryProvider = tabbarItemFactoryProvider;
    this.kioskRepositoryProvider2 = kioskRepositoryProvider2;
    this.navigatorProvider2 = navigatorProvider2;
    this.authenticateManagerProvider2 = authenticateManagerProvider2;
  }

  /**
   * Parameters are positional and must match the constructor order. KioskRepository, Navigator and
   * AuthenticateManager each appear twice with the same type. Swapping one such pair still
   * compiles, but each value then lands in the other field.
   */
  public static MembersInjector<UniverseActivity> create(
      Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateManager> authenticateManagerProvider2) {
    return new UniverseActivity_MembersInjector(openCatalogHelperProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider, authenticateManagerProvider, kioskRepositoryProvider, navigatorProvider, userPrefsProvider, tabbarItemFactoryProvider, kioskRepositoryProvider2, navigatorProvider2, authenticateManagerProvider2);
  }

  @Override
  public void injectMembers(UniverseActivity instance) {
    // Base-class fields are set before the subclass's own fields. If any provider's get() throws,
    // injection stops at that point and the fields after it stay unset.
    BaseKtActivity_MembersInjector.injectOpenCatalogHelper(instance, openCatalogHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    BaseKtActivity_MembersInjector.injectKioskRepository(instance, kioskRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    BaseKtActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider.get());
    // From here on, the values go to fields declared on UniverseActivity itself through the static
    // setters below. That is why the second providers of the repeated types are used here.
    injectTabbarItemFactory(instance, tabbarItemFactoryProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider2.get());
    injectNavigator(instance, navigatorProvider2.get());
    injectAuthenticateManager(instance, authenticateManagerProvider2.get());
  }

  /**
   * Each setter is a plain field assignment with no check, so passing null stores null. The
   * setters are public and static, so they can be called without a MembersInjector instance.
   */
  public static void injectTabbarItemFactory(UniverseActivity instance,
      TabBarItemFactory tabbarItemFactory) {
    instance.tabbarItemFactory = tabbarItemFactory;
  }

  public static void injectKioskRepository(UniverseActivity instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  public static void injectNavigator(UniverseActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAuthenticateManager(UniverseActivity instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
