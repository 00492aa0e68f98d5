package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/**
 * The module kinds by their configuration type ("VLModuleWebView", ...). A later insert under the
 * same type replaces the earlier one.
 */
@Singleton
class VLModuleFactory @Inject constructor() {

    /**
     * Types are matched exactly as written in the configuration. createModule's cast checks only
     * that the object is a VLModule, so a wrong configuration class surfaces where the module
     * reads it.
     */
    private val modules = HashMap<String, Provider<out VLModule<*, *>>>()

    fun insertModule(type: String, provider: Provider<out VLModule<*, *>>) {
        // Modules already created from a replaced provider stay as they are.
        modules[type] = provider
    }

    /**
     * A new module for the type, or null when nothing is registered under it. The type arguments
     * are erased, so the module is handed out with the widest ones.
     */
    @Suppress("UNCHECKED_CAST")
    fun createModule(type: String): VLModule<ModuleViewHolder, ModuleItemConfiguration>? =
        modules[type]?.get() as VLModule<ModuleViewHolder, ModuleItemConfiguration>?
}
