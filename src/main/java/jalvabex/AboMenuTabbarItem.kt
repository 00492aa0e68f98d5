/*
 * Gives the abo_menu tab its screen: each tap builds a new AboMenuFragment and shows it in the
 * tab's place.
 */
package jalvabex

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import javax.inject.Inject

/**
 * The "abo_menu" tab: shows the subscription menu.
 */
class AboMenuTabbarItem @Inject constructor() : TabbarItem.ModuleContainer() {
    /**
     * Neither the tab's configuration nor the deeplink map reaches the fragment.
     */
    override fun handleUniverseClick(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>) =
        AboMenuFragment.newInstance()
}
