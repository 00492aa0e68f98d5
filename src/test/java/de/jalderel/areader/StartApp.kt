package de.jalderel.areader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command runs it (`./start`). Robolectric creates the Application
 * from the manifest, this launches the launcher activity as the system would, runs the main looper
 * (following each activity the app starts), then prints the activity shown and its visible texts
 * and writes a screenshot to target/start/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Run time in seconds from the system property `start.seconds`, 5 by default.
        val seconds = System.getProperty("start.seconds", "5").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        // Each pass builds the activity last started within the app, runs the looper and waits 100
        // ms so background work can post back.
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                // An intent without an explicit component fails here.
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(type, intent).setup().get()
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            // Intents for other packages, such as a browser or store, are dropped. The last built
            // activity then stays the one shown.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        // Null only if no activity was ever built, for instance with `start.seconds` at 0.
        val shown = activity!!
        println("Activity shown: ${shown.javaClass.name}")
        val root = shown.window.decorView
        println("Visible texts:")
        texts(root).forEach { println("  $it") }
        val file = File("target/start/screenshot.png")
        // The path is relative to the working directory.
        file.parentFile.mkdirs()
        file.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides all its children. Blank texts are left out.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
