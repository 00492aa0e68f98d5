/*
 * Declares the collaborators every reader activity shares as lateinit fields that stay unset until
 * the injector assigns them. Reading one earlier throws UninitializedPropertyAccessException, so
 * injection has to run before any of them is used.
 */
package com.velrotor.reader.base

import androidx.appcompat.app.AppCompatActivity
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import javax.inject.Inject

/**
 * Base of the reader's activities; its fields are injected through BaseKtActivity_MembersInjector
 * by the subclass's injector.
 */
abstract class BaseKtActivity : AppCompatActivity() {
    @Inject lateinit var openCatalogHelper: OpenCatalogHelper
    @Inject lateinit var appResources: AppResources
    @Inject lateinit var appPrefs: AppPrefs
    @Inject lateinit var audioPlayerHelper: AudioPlayerHelper
    @Inject lateinit var audioRepository: AudioRepository
    /**
     * These three are open, so a subclass can override them. The injector sets them through their
     * setters, so an override's setter is the one that runs.
     */
    @Inject open lateinit var authenticateManager: AuthenticateManager
    @Inject open lateinit var kioskRepository: KioskRepository
    @Inject open lateinit var navigator: Navigator
    @Inject lateinit var userPrefs: UserPreferences
}
