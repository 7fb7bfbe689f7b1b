package screens

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.phone.AdaptationActivity
import com.galtenor.kxqp.phone.PermissionDialogManager
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.FirstLaunchStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionGuideTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    @Before
    fun startApp() {
        DataStore.init(app)
        // A fresh process: the first-add state is read again from this test's own preferences (the
        // start of an earlier test's app may have cached "first add", which skips the guide).
        for (name in listOf("firstAddCache", "firstInCache")) {
            FirstLaunchStats::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun check() = PermissionDialogManager.checkPermission(host, "com.whatsapp", { events += "start" }, { events += "cancel" })

    @Test
    fun cloneStartsAtOnceWhenItsNotificationsAreOn() {
        check()
        assertEquals(listOf("start"), events)
    }

    @Test
    fun notificationsOffShowTheGuideThenStartTheClone() {
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        check()
        assertTrue(events.isEmpty())
        val guide = Robolectric.buildActivity(AdaptationActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_start)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("start"), events)
        assertTrue(guide.isFinishing)
    }
}
