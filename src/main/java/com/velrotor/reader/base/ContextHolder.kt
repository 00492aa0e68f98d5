package com.velrotor.reader.base

import android.content.Context

/**
 * Holds the application context and the app's resources for code that has no context of its own.
 * The Application calls init(context) first thing in onCreate, before any Activity is created.
 * Java reads the fields directly (ContextHolder.Companion.getInstance().appResources); Kotlin uses
 * either the properties or the get functions.
 */
class ContextHolder private constructor(@JvmField val context: Context, @JvmField val appResources: AppResources) {

    fun getContext(): Context = context

    fun getAppResources(): AppResources = appResources

    companion object {
        /**
         * Volatile so that a holder set on the main thread is seen by reads on other threads, such
         * as IO coroutines.
         */
        @Volatile
        private var holder: ContextHolder? = null

        /**
         * Sets up the holder over the application context of the given context. Calling it again
         * (a new Application, as in tests) replaces the holder.
         */
        @JvmStatic
        fun init(context: Context) {
            // Falls back to the given context when it reports no application context.
            val appContext = context.applicationContext ?: context
            holder = ContextHolder(appContext, AppResources(appContext))
        }

        /**
         * Renamed on the JVM because the property's default getter would clash with getInstance().
         */
        @get:JvmName("instanceProperty")
        val instance: ContextHolder
            get() = getInstance()

        /**
         * Throws until init has been called.
         */
        fun getInstance(): ContextHolder =
            holder ?: throw IllegalStateException("ContextHolder.init(context) has not been called")
    }
}
