/*
 * Assigns each injected field of a BaseKtActivity, one static method per field, storing the given
 * value without checking it. Plain lateinit fields are written directly, while the three open
 * properties are set through their setters. No method depends on another, so they can run in any
 * order.
 */
package com.velrotor.reader.base;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.UserPreferences;

/**
 * Sets the injected fields of a BaseKtActivity, one static helper per field, in the form Dagger
 * generates them (no annotation processing runs in this build).
 */
public final class BaseKtActivity_MembersInjector {
  /**
   * The constructor is private because only the static methods are used, so no instance is ever
   * made.
   */
  private BaseKtActivity_MembersInjector() {}

  /**
   * Writes the lateinit field directly, which works because Kotlin exposes that backing field with
   * its setter's visibility.
   */
  public static void injectOpenCatalogHelper(BaseKtActivity instance, OpenCatalogHelper openCatalogHelper) {
    instance.openCatalogHelper = openCatalogHelper;
  }

  public static void injectAppResources(BaseKtActivity instance, AppResources appResources) {
    instance.appResources = appResources;
  }

  public static void injectAppPrefs(BaseKtActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAudioPlayerHelper(BaseKtActivity instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  public static void injectAudioRepository(BaseKtActivity instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }

  /**
   * This is a virtual setter call, so a subclass that overrides authenticateManager receives the
   * value through its own setter.
   */
  public static void injectAuthenticateManager(BaseKtActivity instance, AuthenticateManager authenticateManager) {
    instance.setAuthenticateManager(authenticateManager);
  }

  public static void injectKioskRepository(BaseKtActivity instance, KioskRepository kioskRepository) {
    instance.setKioskRepository(kioskRepository);
  }

  public static void injectNavigator(BaseKtActivity instance, Navigator navigator) {
    instance.setNavigator(navigator);
  }

  public static void injectUserPrefs(BaseKtActivity instance, UserPreferences userPrefs) {
    instance.userPrefs = userPrefs;
  }
}
