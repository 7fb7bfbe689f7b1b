package screens

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.CollectLogsActivity
import com.galtenor.kxqp.util.LogCollectHelper
import network.BackendEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CollectLogsTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule
    val backend = BackendEnv()

    @Test
    fun collectedLogsAreUploadedOnceOnlineAndTheScreenStartsOver() {
        val screen = Robolectric.buildActivity(CollectLogsActivity::class.java).setup().get()
        val turnOn = screen.findViewById<TextView>(R.id.tv_turn_on)
        val upload = screen.findViewById<TextView>(R.id.tv_off_and_upload)
        assertTrue(turnOn.isEnabled); assertFalse(upload.isEnabled)

        turnOn.performClick()
        assertFalse(turnOn.isEnabled); assertTrue(upload.isEnabled)
        val helper = LogCollectHelper.getInstance(screen)
        assertTrue(helper.isLogging())
        // The host has no device log (logcat) to copy: the line stands in for what it would write.
        val log = File(helper.getLogFileNamePath())
        log.appendText("12-16 13:00:00.000 I app: something happened\n")

        // Offline: nothing is sent, the log waits and a retry is offered.
        upload.performClick()
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertTrue(helper.isPendingUpload() && log.exists())

        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (!turnOn.isEnabled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(backend.received("/debug.php").single().contains("something happened"))
        assertTrue(turnOn.isEnabled); assertFalse(upload.isEnabled)
        assertFalse(log.exists())
        assertFalse(helper.isLogging() || helper.isPendingUpload())
    }
}
