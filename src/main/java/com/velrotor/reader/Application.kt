package com.velrotor.reader

import android.content.Context
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.login.StandardAuthenticationProvider
import javax.inject.Inject

/**
 * Base application of the reader. It sets up the ContextHolder before any subclass code or activity
 * runs, then lets the subclass register its authentication provider.
 */
open class Application : android.app.Application() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        instance = this
        ContextHolder.init(this)
        registerAuthProvider()
    }

    /**
     * Apps with their own sign-in service override this to hand the AuthenticateManager their
     * provider.
     */
    open fun registerAuthProvider() {
        authenticateManager.setAuthProvider(StandardAuthenticationProvider())
    }

    companion object {
        private lateinit var instance: Application

        @JvmStatic
        fun getVR(): AppResources = ContextHolder.getInstance().appResources

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getVersionName(): String =
            instance.packageManager.getPackageInfo(instance.packageName, 0).versionName ?: ""

        @JvmStatic
        fun getVersionCode(): Long =
            instance.packageManager.getPackageInfo(instance.packageName, 0).longVersionCode
    }
}
