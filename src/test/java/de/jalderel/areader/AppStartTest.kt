/*
 * Starts the application in Robolectric and checks what its start registers and shows. The
 * dependency graph's module factory must turn the webview module type into a CSWebviewModule, and
 * the tab bar factory must map "abo_menu" to an AboMenuTabbarItem. The splash activity must then
 * show an image in its splash view.
 */
package de.jalderel.areader

import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import de.jalderel.areader.webview.CSWebviewModule
import jalvabex.AboMenuTabbarItem
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startRegistersModuleAndTabAndShowsSplash() {
        val app = RuntimeEnvironment.getApplication() as ApplicationMHN
        val graph = app.generatedComponent() as ApplicationGraph
        assertTrue(graph.vlModuleFactory().createModule(ApplicationMHN.WEBVIEW_MODULE_TYPE) is CSWebviewModule)
        assertTrue(app.tabBarItemFactory.getTabBarItem("abo_menu") is AboMenuTabbarItem)

        val splash = Robolectric.buildActivity(MhnSplashScreenActivity::class.java).setup().get()
        // A non-null drawable shows that the splash image was actually set, not just that the view
        // exists.
        assertNotNull(splash.findViewById<ImageView>(dk.velrotor.archive.R.id.splash).drawable)
    }
}
