/*
 * A tab item that UniverseActivity shows as a fragment of modules.
 */
package dk.velrotor.news_modules

import com.velrotor.reader.base.modules.TabbarItem
import javax.inject.Inject

class LiveFeedTabBarItem @Inject constructor() : TabbarItem.ModuleContainer()
