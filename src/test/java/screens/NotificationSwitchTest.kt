package screens

import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppListManager
import app.manager.AppInfo
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.NotificationCenterActivity
import com.galtenor.kxqp.util.NotificationController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationSwitchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun switchingOneCloneOffIsStoredForThatCloneAlone() {
        for ((i, pkg) in listOf("com.chat.example", "com.mail.example").withIndex()) {
            AppListManager.getInstance().init(app).addToAppListFile2(AppInfo().apply {
                setGameId("${i + 1}"); setAppName(pkg.split('.')[1]); setPackageName(pkg); setGameType("5")
                setPath("/data/apps/$pkg.apk"); setIconPath(""); setCid(0); setUid(0)
            }, false)
        }
        val screen = Robolectric.buildActivity(NotificationCenterActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.app_listview_app)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(name: String): View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_app_name).text.startsWith("$name ") }
        assertTrue(row("chat").findViewById<Switch>(R.id.switch_btn).isChecked)

        // Turning a clone's notifications off asks first; confirming stores it for that clone.
        row("chat").performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(row("chat").findViewById<Switch>(R.id.switch_btn).isChecked)
        assertTrue(NotificationController.isNotificationClosed(0, "com.chat.example"))
        assertFalse(NotificationController.isNotificationClosed(0, "com.mail.example"))
        // The event tells the state the row was switched to.
        fun switches(count: Int): List<String> {
            val deadline = System.currentTimeMillis() + 3000
            var found = emptyList<String>()
            while (found.size < count && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                found = AppLog.getEvents().filter { it.name == "da_click_notification_switch" }.map { it.params.getString("switch") }
            }
            return found
        }
        assertEquals(listOf("off"), switches(1))

        // Turning it on again needs no confirmation.
        row("chat").performClick()
        assertFalse(NotificationController.isNotificationClosed(0, "com.chat.example"))
        assertEquals(listOf("off", "on"), switches(2))
    }
}
