/*
 * Builds the main screen from tabbar_configuration.json in the assets. Each entry becomes a bottom
 * navigation item whose id is its list index, and selecting an item looks up the tab bar item
 * registered for the entry's type. A module container tab replaces the fragment in
 * universe_fragment_container, while full-screen and external items start another activity. Fields
 * are injected from the app's graph before super.onCreate. Both onCreate and onNewIntent pass
 * their intent to openExternalApplication, which can send the user to another app.
 */
package dk.velrotor.news_modules

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.L
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject

/**
 * The main activity: a bottom navigation built from the app's tab configuration, each tab handled
 * by the tab bar item registered for its type.
 */
class UniverseActivity : BaseKtActivity() {

    /**
     * Set in onCreate through UniverseActivity_GeneratedInjector. The three override fields fill
     * lateinit properties declared by BaseKtActivity.
     */
    @Inject lateinit var tabbarItemFactory: TabBarItemFactory
    @Inject override lateinit var kioskRepository: KioskRepository
    @Inject override lateinit var navigator: Navigator
    @Inject override lateinit var authenticateManager: AuthenticateManager

    /**
     * A tab's index in this list is both its menu item id and its order, so the listener finds the
     * tab with tabs[itemId].
     */
    private lateinit var tabs: List<TabbarItemConfiguration>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so the fields are already set when BaseKtActivity.onCreate runs.
        EntryPoints.get(applicationContext, UniverseActivity_GeneratedInjector::class.java)
            .injectUniverseActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_universe)

        // Every entry read from the file is replaced by what DefaultTabBarUtil.checkTabBar returns
        // for it.
        tabs = readTabConfiguration().map { DefaultTabBarUtil(appResources, it).checkTabBar() }
        val bottomNavigation = findViewById<BottomNavigationView>(dk.velrotor.archive.R.id.bottom_navigation)
        // Icons are looked up by name among the app's drawables; getIdentifier returns 0 when no
        // drawable has that name.
        tabs.forEachIndexed { index, tab ->
            bottomNavigation.menu.add(Menu.NONE, index, index, tab.tabbarTitle)
                .setIcon(appResources.getIdentifier(tab.tabbarIcon, "drawable", packageName))
        }
        // Only a tab that shows a fragment stays selected; full-screen and external items start
        // their activity and leave the selection where it was.
        bottomNavigation.setOnItemSelectedListener { showTab(tabs[it.itemId]) }
        // Only on a fresh start does the first tab get shown. After recreation the fragment
        // manager restores the previous fragment, and replacing it would lose the user's tab. With
        // an empty configuration no fragment is shown.
        if (savedInstanceState == null && tabs.isNotEmpty()) {
            showTab(tabs[0])
        }
        // Handles an app switch request carried by the intent that started the activity.
        openExternalApplication(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent)
        openExternalApplication(intent)
    }

    private fun readTabConfiguration(): List<TabbarItemConfiguration> {
        // The asset must exist: open throws IOException otherwise, and nothing here catches it.
        val json = assets.open(TAB_CONFIGURATION).bufferedReader().use { it.readText() }
        val type = Types.newParameterizedType(List::class.java, TabbarItemConfiguration::class.java)
        // KotlinJsonAdapterFactory maps the JSON onto the Kotlin class by reflection. A document
        // that is just null gives an empty tab list.
        return Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter<List<TabbarItemConfiguration>>(type).fromJson(json) ?: emptyList()
    }

    /**
     * The when has no else branch, so TabbarItem is a sealed type and these three kinds plus null
     * cover every result of getTabBarItem.
     */
    private fun showTab(tab: TabbarItemConfiguration): Boolean {
        return when (val item = tabbarItemFactory.getTabBarItem(tab.type)) {
            is TabbarItem.ModuleContainer -> {
                // commit is asynchronous, so the new fragment appears after this listener has
                // returned.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.universe_fragment_container, item.handleUniverseClick(tab, emptyMap()))
                    .commit()
                true
            }
            is TabbarItem.FullScreen -> {
                startActivity(Intent(this, item.handleFullScreenClick(tab)))
                false
            }
            is TabbarItem.External -> {
                startActivity(item.handleExternalClick(tab))
                false
            }
            // Reached when the factory has nothing registered for the type; the tap is only
            // logged.
            null -> {
                L.w(TAG, "No tab bar item registered for type ${tab.type}")
                false
            }
        }
    }

    /**
     * The app switch module asks for another app: its launch intent when installed, else its store
     * page.
     */
    private fun openExternalApplication(intent: Intent) {
        // A request needs both extras: the flag set to true and a non-blank application id.
        val applicationId = intent.getStringExtra(EXTRA_EXTERNAL_APPLICATION_ID)
        if (!intent.getBooleanExtra(EXTRA_OPEN_EXTERNAL_APPLICATION, false) || applicationId.isNullOrBlank()) {
            return
        }
        // Removing the flag makes any later pass over this same Intent object return at the check
        // above.
        intent.removeExtra(EXTRA_OPEN_EXTERNAL_APPLICATION)
        startActivity(
            packageManager.getLaunchIntentForPackage(applicationId)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$applicationId"))
        )
    }

    companion object {
        private const val TAG = "UniverseActivity"
        /**
         * Names a file in the APK's assets, opened through the AssetManager, not a path on device
         * storage.
         */
        const val TAB_CONFIGURATION = "tabbar_configuration.json"
        const val EXTRA_OPEN_EXTERNAL_APPLICATION = "openExternalApplication"
        const val EXTRA_EXTERNAL_APPLICATION_ID = "externalApplicationId"
    }
}

/**
 * Injects a UniverseActivity through UniverseActivity_MembersInjector; implemented by the app's
 * object graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UniverseActivity_GeneratedInjector {
    fun injectUniverseActivity(activity: UniverseActivity)
}
