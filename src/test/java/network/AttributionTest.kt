package network

import app.attribution.AttributionInitializer
import attribution.galdelia.GaldeliaManager
import backend.BackendServer
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.NewUserHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = BackendServer.start(0)
        System.setProperty("app.backend", backend.url())
    }

    @After
    fun tearDown() {
        System.clearProperty("app.backend")
        backend.stop()
    }

    @Test
    fun anAttributedInstallIsReportedAndTheNewUserIsForwardedWithItsNetwork() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        DataStore.launchCount.value = 1
        // As the start does: the attribution wiring, then the SDK start and the new-user lookup.
        AttributionInitializer.init(app, "test-key")
        GaldeliaManager.startAttribution(true)
        NewUserHelper.init()
        DataStore.biDeviceId.set("device-1")

        val path = "/apiservice/acq/report/biitemset"
        val deadline = System.currentTimeMillis() + 15_000
        while (backend.received(path).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val event = JSONObject(backend.received(path).single()).getJSONArray("events").getJSONObject(0)
        val params = JSONObject(event.getString("params"))
        assertEquals(DataStore.newUserInfo().getOrNull()!!.userId, params.getString("item_id"))
        assertEquals("organic", params.getString("ad_network"))

        val success = AppLog.getEvents().first { it.name == "get_attribution_info_suss" }.params
        assertEquals("organic", success.getString("t_network"))
    }
}
