package com.velrotor.reader.base.modules

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.TransformationUnitDisplay
import kotlinx.coroutines.CoroutineScope

/**
 * One block of a module container (the front page of a kiosk tab). The container creates the
 * module through the VLModuleFactory, sets its configuration and fragment state, runs initialize()
 * and shows the module's row once the module reports contentReady().
 */
abstract class VLModule<VH : ModuleViewHolder, CFG : ModuleItemConfiguration> {

    /**
     * The view type of this module's row in the container's list.
     */
    abstract var viewType: Int

    /** The module's own configuration, read from the tab configuration by the container. */
    lateinit var moduleConfiguration: CFG

    /** The configuration of the tab the module is shown in. */
    var parentConfiguration: TabbarItemConfiguration? = null

    /** The region selected in the tab, or its first region; null when the tab has none. */
    var regionConfiguration: RegionItemConfiguration? = null

    // Read from background threads; the container clears it when its view goes.
    @Volatile
    var moduleContainer: ModuleContainerFragment? = null

    /** The scope of the container's view; its coroutines end with the view. */
    lateinit var fragmentLifecycleScope: CoroutineScope

    lateinit var fragmentLifecycleOwner: LifecycleOwner

    /** True when the module is the content of its own tab rather than a block on the front page. */
    var isInTabbarItem: Boolean = false

    // Both flags are read from background threads.
    @Volatile
    private var visible = false

    /**
     * Cleared by resetContentChanged and set again by contentReady or contentChanged;
     * hasContentChanged reports it.
     */
    @Volatile
    private var contentDelivered = false

    /**
     * Runs after the configuration and fragment state are set; a module with content to show calls
     * contentReady().
     */
    abstract suspend fun initialize()

    abstract fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun bindViewHolder(holder: VH, position: Int)

    abstract fun onAttach(holder: VH)

    abstract fun onDeAttach(holder: VH)

    /** Called when the user pulls the container to refresh; a module that needs it overrides it. */
    open fun onSwipeToRefresh() {}

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getter Kotlin generates for
     * the property of the same name.
     */
    @JvmName("moduleConfigurationOf")
    fun getModuleConfiguration(): CFG = moduleConfiguration

    /**
     * Same clash as above, for the scope property.
     */
    @JvmName("fragmentLifecycleScopeOf")
    fun getFragmentLifecycleScope(): CoroutineScope = fragmentLifecycleScope

    /** True while the module's row is shown in the container. */
    fun isVisible(): Boolean = visible

    /** True once the module has delivered content since it was (re)initialised. */
    fun hasContentChanged(): Boolean = contentDelivered

    /** The content is there: the container shows the module's row. */
    fun contentReady() {
        // The flags are set even while moduleContainer is null; only the call to the container is
        // skipped.
        visible = true
        contentDelivered = true
        moduleContainer?.showModule(this)
    }

    /** The content changed: the container rebinds the module's row (showing it if it wasn't). */
    fun contentChanged() {
        visible = true
        contentDelivered = true
        moduleContainer?.rebindModule(this)
    }

    /** Called by the container before it reinitialises the module, e.g. for another region. */
    internal fun resetContentChanged() {
        // visible is left as it is; only the content flag starts over.
        contentDelivered = false
    }

    /**
     * Without a container each of these calls does nothing.
     */
    fun needsSwipeToRefresh(needsSwipeToRefresh: Boolean) {
        moduleContainer?.needsSwipeToRefresh(this, needsSwipeToRefresh)
    }

    fun showRefreshing() {
        moduleContainer?.showRefreshing()
    }

    fun stopRefreshing() {
        moduleContainer?.stopRefreshing()
    }

    fun showLoading() {
        moduleContainer?.showLoading()
    }

    fun hideLoading() {
        moduleContainer?.hideLoading()
    }

    /** Records a user action on the module, named by the module's title. */
    fun trackingModuleAction(title: String?) {
        // A null title logs as an empty name; L.d writes it only in debug builds.
        Logging.debug(this, "Module action: ${title.orEmpty()}")
    }

    /**
     * Insets a module's list by the configured left margin. It is padding with clipToPadding off,
     * so the items rest in line with the title but scroll through to the edge.
     */
    fun applyRecyclerViewMargin(recyclerView: RecyclerView) {
        // Only the left padding changes; the other three are kept. dpToPx rounds, e.g. 16dp at
        // density 2.625 gives 42px.
        val pixels = TransformationUnitDisplay().dpToPx(moduleConfiguration.leftMargin)
        recyclerView.setPadding(pixels, recyclerView.paddingTop, recyclerView.paddingRight, recyclerView.paddingBottom)
        // With clipping on, the items would be cut at the padding instead of scrolling through to
        // the edge.
        recyclerView.clipToPadding = false
    }
}
