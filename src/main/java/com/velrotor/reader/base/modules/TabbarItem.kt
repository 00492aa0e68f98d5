package com.velrotor.reader.base.modules

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * Sealed, so a when over the tabbar item type can cover ModuleContainer, FullScreen and External
 * without an else branch; other item kinds must subclass one of these three.
 */
sealed class TabbarItem {

    /**
     *  Use this type when your tabbar item is meant to be a module.
     *  These are the types that show up when you click the tabbar item
     */
    open class ModuleContainer : TabbarItem() {
        /*
            Parameters
            tabbarItemConfiguration - the tabbarItem configuration
            deeplinkMap - if applicable, these are key-value pairs of extra parameters from the deeplink
         */
        open fun handleUniverseClick(tabbarItemConfiguration: TabbarItemConfiguration, deeplinkMap: Map<String, String>): Fragment {
            TODO("You're using a Universe type tabbar item, which doesn't override handleUniverseClick")
        }
    }

    /**
     *  Use this type when your tabbar item doesn't belong under the module container umbrella and is meant to start new activities
     */
    open class FullScreen : TabbarItem() {
        /*
            Parameters
            tabbarItemConfiguration - the tabbarItem configuration
         */
        open fun handleFullScreenClick(tabbarItemConfiguration: TabbarItemConfiguration): Class<*> {
            // Returns the class to launch, not an instance; the default throws
            // NotImplementedError.
            TODO("You're using a FullScreen type tabbar item, which doesn't override handleFullScreenClick")
        }
    }

    /**
     * Use this type when your item is meant to execute an action outside the bounds of velrotor
     */
    open class External : TabbarItem() {

        /*
            Parameters
            tabbarItemConfiguration - the tabbarItem configuration
         */
        open fun handleExternalClick(tabbarItemConfiguration: TabbarItemConfiguration): Intent {
            // Throws NotImplementedError unless overridden. The empty handleAboMenu below is the
            // only no-op default here.
            TODO("You're using a External type tabbar item, which doesn't override handleExternalClick")
        }

        /*
            Parameters
            context - the context to use
         */
        open fun handleAboMenu(context: Context) {}
    }
}
