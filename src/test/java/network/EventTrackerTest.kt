package network

import app.bi.EventTracker
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {

    private fun eventsNamed(name: String): List<AppLog.Event> {
        val deadline = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < deadline) {
            val found = AppLog.getEvents().filter { it.name == name }
            if (found.isNotEmpty()) return found
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun anEventReachesAppLogWithItsParamsAndTheVersionFields() {
        DataStore.init(RuntimeEnvironment.getApplication())
        EventTracker.trackEvent("da_click_feedback_help") { mapOf("package_name" to "com.example.app", "count" to 2) }

        val event = eventsNamed("da_click_feedback_help").single()
        assertEquals("com.example.app", event.params.getString("package_name"))
        assertEquals(2, event.params.getInt("count"))
        assertTrue(event.params.has("vc"))
        assertTrue(event.params.has("zm_localtime_ms"))
    }

    @Test
    fun withReportingOffNothingIsSent() {
        DataStore.init(RuntimeEnvironment.getApplication())
        DataStore.biReportEnabled().value = false
        EventTracker.track("da_policy_page")
        Thread.sleep(300)
        assertFalse(AppLog.getEvents().any { it.name == "da_policy_page" })
    }
}
