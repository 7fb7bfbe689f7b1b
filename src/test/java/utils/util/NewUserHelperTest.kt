package utils.util

import android.os.Looper
import android.widget.TextView
import com.app.ui.dragsort.SplashActivity
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import network.BackendEnv
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewUserHelperTest {
    @get:Rule
    val backend = BackendEnv()

    @Test
    fun agreeingOnTheFirstRunAsksWhoTheUserIsThenStartsAppLogAndReportsTheAcquisition() {
        DataStore.launchCount.value = 1
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // AppLog hands out the device id at its init: the helper asks the server who this user is.
        val asked = JSONObject(backend.await("/apiservice/device/userinfo").first())
        assertEquals(DataStore.biDeviceId.get(), asked.getString("biDeviceId"))
        assertTrue(DataStore.biDeviceId.get().isNotEmpty())
        // The answer is stored, marks this first launch's user new, and starts AppLog.
        val deadline = System.currentTimeMillis() + 30_000
        while (!AppLog.hasStarted() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(AppLog.hasStarted())
        // The server's user id goes out in the acquisition report (through the attribution's callback),
        // sent once the answer is stored.
        val event = JSONObject(backend.await("/apiservice/acq/report/biitemset").single())
            .getJSONArray("events").getJSONObject(0)
        assertFalse(DataStore.useNewUserCache.get())
        val userId = DataStore.newUserInfo().getOrNull()?.userId
        assertTrue(!userId.isNullOrEmpty())
        assertEquals(1, DataStore.newUserState.get())
        assertEquals(userId, JSONObject(event.getString("params")).getString("item_id"))
    }
}
