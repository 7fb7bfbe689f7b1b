package billing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, giving the app's worker threads time, until [done] holds (30 s at most). */
internal fun idleUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}
