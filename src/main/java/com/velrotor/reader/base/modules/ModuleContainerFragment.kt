package com.velrotor.reader.base.modules

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.modules.types.TabbarItemType
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.RegionPickerAdapter
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The page of a module container tab: the tab's modules, in configuration order, in one vertical
 * list, with the tab's region picker above them when it has regions. A module's row appears once
 * the module reports its content.
 */
class ModuleContainerFragment : Fragment() {

    /**
     * The fragment reads the factory from the singleton component through the application context,
     * not by field injection.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ModuleContainerEntryPoint {
        fun vlModuleFactory(): VLModuleFactory
    }

    companion object {
        private const val ARG_TABBAR_ITEM_CONFIGURATION = "tabbar_item_configuration"

        private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        fun newInstance(tabbarItemConfiguration: TabbarItemConfiguration): ModuleContainerFragment {
            // The configuration travels in the arguments as JSON text, so a fragment re-created
            // from its Bundle gets it back. serializeNulls keeps keys whose value is null.
            val json = moshi.adapter(TabbarItemConfiguration::class.java).serializeNulls().toJson(tabbarItemConfiguration)
            return ModuleContainerFragment().apply {
                arguments = Bundle().apply { putString(ARG_TABBAR_ITEM_CONFIGURATION, json) }
            }
        }
    }

    private lateinit var tabbarItemConfiguration: TabbarItemConfiguration
    private val modules = mutableListOf<VLModule<ModuleViewHolder, ModuleItemConfiguration>>()
    // Only touched on the main thread, together with the adapter's notifications.
    private val shownModules = mutableListOf<VLModule<ModuleViewHolder, ModuleItemConfiguration>>()
    private val modulesNeedingSwipeToRefresh = mutableSetOf<VLModule<*, *>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val moduleAdapter = ModuleAdapter()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingView: ProgressBar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_module_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws unless the fragment was made through newInstance.
        tabbarItemConfiguration = moshi.adapter(TabbarItemConfiguration::class.java)
            .fromJson(requireArguments().getString(ARG_TABBAR_ITEM_CONFIGURATION)!!)!!

        val moduleList = view.findViewById<RecyclerView>(R.id.module_container_rv)
        moduleList.adapter = moduleAdapter
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.module_container_swipe_refresh).apply {
            // Enabled only while a module asks for it.
            isEnabled = false
            // The list sits below the region picker, so the layout can't see on its own whether
            // the list is scrolled to its top.
            setOnChildScrollUpCallback { _, _ -> moduleList.canScrollVertically(-1) }
            // The refresh reaches every module, not only the ones that asked for swipe to refresh.
            setOnRefreshListener { modules.forEach { it.onSwipeToRefresh() } }
        }
        loadingView = view.findViewById(R.id.module_container_loading)

        // With no regions, selectedRegion is null and nothing is stored. A stored id that matches
        // no current region falls back to the first region and overwrites the stored one.
        val regions = tabbarItemConfiguration.region.orEmpty()
        // A null tabbarId becomes the string "null", so all tabs without an id share one stored
        // selection.
        val selectedRegionId = UserConfig.getSelectedRegion(tabbarItemConfiguration.tabbarId.toString())
        // Until the user picks one, the tab's first region is the selected one, stored like a pick
        // so every module reading the selection (UserConfig) gets the region the tab shows.
        val selectedRegion = regions.firstOrNull { it.id == selectedRegionId }
            ?: regions.firstOrNull()?.also { UserConfig.setSelectedRegion(tabbarItemConfiguration.tabbarId.toString(), it.id) }

        val factory = EntryPoints.get(requireContext().applicationContext, ModuleContainerEntryPoint::class.java)
            .vlModuleFactory()
        // Modules stay in configuration order. A module's index in this list is its row's view
        // type.
        tabbarItemConfiguration.modules.orEmpty().forEach { rawConfiguration ->
            createModule(factory, rawConfiguration, selectedRegion)?.let { modules.add(it) }
        }
        if (regions.isNotEmpty()) {
            setupRegionPicker(view.findViewById(R.id.region_picker_rv), regions, selectedRegion)
        }
        // Modules start only once all of them are in the list, because showModule orders rows
        // against the full list.
        modules.forEach { initializeModule(it) }
    }

    override fun onDestroyView() {
        // Late reports of the modules of this view reach no container.
        modules.forEach { it.moduleContainer = null }
        modules.clear()
        shownModules.clear()
        modulesNeedingSwipeToRefresh.clear()
        // Drops queued posts, which would otherwise touch the adapter and views of the destroyed
        // view.
        mainHandler.removeCallbacksAndMessages(null)
        swipeRefreshLayout = null
        loadingView = null
        super.onDestroyView()
    }

    /**
     * A module of the registered type with its configuration read from the module's JSON object;
     * null for an unknown type, a configuration that can't be read or a module hidden on this kind
     * of device.
     */
    private fun createModule(
        factory: VLModuleFactory,
        rawConfiguration: Map<String, Any?>,
        region: RegionItemConfiguration?
    ): VLModule<ModuleViewHolder, ModuleItemConfiguration>? {
        // A missing or non-string type gives null, just like an unregistered one.
        val type = rawConfiguration["type"] as? String
        val module = type?.let { factory.createModule(it) }
        if (module == null) {
            Logging.debug(this, "No module registered for type $type")
            return null
        }
        // Only JsonDataException, meaning a wrong type or a missing required value, is turned into
        // null; other exceptions propagate.
        val configuration = try {
            moshi.adapter(configurationClassOf(module)).fromJsonValue(rawConfiguration)
        } catch (e: JsonDataException) {
            Logging.debug(this, "Configuration of module $type can't be read: ${e.message}")
            null
        } ?: return null
        val isTablet = ContextHolder.instance.appResources.isTablet
        if (if (isTablet) configuration.hideOnTablet else configuration.hideOnPhone) return null

        module.moduleConfiguration = configuration
        module.parentConfiguration = tabbarItemConfiguration
        module.regionConfiguration = region
        module.moduleContainer = this
        // The view's lifecycle, so a module's coroutines end with the view, not with the fragment.
        module.fragmentLifecycleScope = viewLifecycleOwner.lifecycleScope
        module.fragmentLifecycleOwner = viewLifecycleOwner
        // A module in a tab of its own kind fills that tab; on the kiosk front page it is one block
        // among others.
        module.isInTabbarItem = tabbarItemConfiguration.type != TabbarItemType.KIOSK
        return module
    }

    /** The configuration class is the second type argument the module gives VLModule. */
    @Suppress("UNCHECKED_CAST")
    private fun configurationClassOf(module: VLModule<*, *>): Class<ModuleItemConfiguration> {
        var moduleClass: Class<*> = module.javaClass
        // Every module must extend VLModule, and the class that extends it directly must give
        // concrete type arguments. A type variable or a generic type there makes the cast below
        // throw ClassCastException.
        while (moduleClass.superclass != VLModule::class.java) {
            moduleClass = moduleClass.superclass
        }
        val vlModuleType = moduleClass.genericSuperclass as ParameterizedType
        return vlModuleType.actualTypeArguments[1] as Class<ModuleItemConfiguration>
    }

    private fun initializeModule(module: VLModule<ModuleViewHolder, ModuleItemConfiguration>) {
        // Runs off the main thread, which is why the module's reports post to the main thread.
        // Each call starts a new run; a run already going is not cancelled.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            module.initialize()
        }
    }

    private fun setupRegionPicker(
        regionPicker: RecyclerView,
        regions: List<RegionItemConfiguration>,
        selectedRegion: RegionItemConfiguration?
    ) {
        val regionPickerAdapter = RegionPickerAdapter(MutableSharedFlow(), ContextHolder.instance.appResources)
        regionPicker.adapter = regionPickerAdapter
        regionPicker.visibility = View.VISIBLE
        regionPickerAdapter.setRegionItems(regions, selectedRegion)

        // Collects only while the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            regionPickerAdapter.selectedRegionEmitter.collect { region ->
                UserConfig.setSelectedRegion(tabbarItemConfiguration.tabbarId.toString(), region.id)
                regionPickerAdapter.setRegionItems(regions, region)
                // Each module reloads its content for the region; the shown rows are rebound with
                // it at once.
                modules.forEach { module ->
                    module.regionConfiguration = region
                    module.resetContentChanged()
                    initializeModule(module)
                }
                moduleAdapter.notifyDataSetChanged()
            }
        }
    }

    /** Shows the module's row; the module may call from any thread. */
    fun showModule(module: VLModule<*, *>) {
        // All changes to shownModules and the adapter happen on the main thread, in post order.
        mainHandler.post {
            // A module this view no longer holds, or one already shown, is ignored.
            val shownModule = modules.firstOrNull { it === module }
            if (shownModule != null && shownModules.none { it === module }) {
                // The row goes at the module's rank among shown modules in configuration order.
                // Example: with modules A, B, C and only A and C shown, showing B inserts at index
                // 1.
                val index = modules.filter { it in shownModules || it === module }.indexOf(shownModule)
                shownModules.add(index, shownModule)
                moduleAdapter.notifyItemInserted(index)
            }
        }
    }

    /** Rebinds the module's row, showing it first if it isn't yet; from any thread. */
    fun rebindModule(module: VLModule<*, *>) {
        // Posted before showModule's post. A shown module gets only the change and the show is a
        // no-op; an unshown module gets only the insert.
        mainHandler.post {
            val index = shownModules.indexOfFirst { it === module }
            if (index >= 0) moduleAdapter.notifyItemChanged(index)
        }
        showModule(module)
    }

    fun needsSwipeToRefresh(module: VLModule<*, *>, needsSwipeToRefresh: Boolean) {
        mainHandler.post {
            if (needsSwipeToRefresh) modulesNeedingSwipeToRefresh.add(module) else modulesNeedingSwipeToRefresh.remove(module)
            // Swipe stays enabled while at least one module needs it.
            swipeRefreshLayout?.isEnabled = modulesNeedingSwipeToRefresh.isNotEmpty()
        }
    }

    fun showRefreshing() {
        mainHandler.post { swipeRefreshLayout?.isRefreshing = true }
    }

    fun stopRefreshing() {
        mainHandler.post { swipeRefreshLayout?.isRefreshing = false }
    }

    fun showLoading() {
        mainHandler.post { loadingView?.visibility = View.VISIBLE }
    }

    fun hideLoading() {
        mainHandler.post { loadingView?.visibility = View.GONE }
    }

    /**
     * Rows are keyed by the module's index in the tab, so a holder is only ever reused by the
     * module that created it.
     */
    private inner class ModuleAdapter : RecyclerView.Adapter<ModuleViewHolder>() {

        override fun getItemCount(): Int = shownModules.size

        /**
         * Always found, since shownModules only holds modules from modules.
         */
        override fun getItemViewType(position: Int): Int = modules.indexOf(shownModules[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder =
            modules[viewType].createViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) {
            // position is the row's place among shown modules, not the module's index in the tab.
            shownModules[position].bindViewHolder(holder, position)
        }

        override fun onViewAttachedToWindow(holder: ModuleViewHolder) {
            // getOrNull because holders may detach after onDestroyView has cleared the modules.
            modules.getOrNull(holder.itemViewType)?.onAttach(holder)
        }

        override fun onViewDetachedFromWindow(holder: ModuleViewHolder) {
            modules.getOrNull(holder.itemViewType)?.onDeAttach(holder)
        }
    }
}
