package standin

import android.os.Looper
import java.io.IOException
import java.net.Socket
import java.nio.file.Path
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: the stand-in server on the port the app's URL settings name, started once for all
 * tests, and a wait that keeps the main looper running while background work (network calls)
 * finishes.
 */
object StandIn {
    const val PORT = 8089
    const val BASE_URL = "http://127.0.0.1:$PORT"

    fun ensureRunning() {
        try {
            Socket("127.0.0.1", PORT).close()
        } catch (e: IOException) {
            StandInServer.start(PORT, Path.of("stubs/server/data"))
        }
    }

    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            Thread.sleep(20)
        }
    }
}
