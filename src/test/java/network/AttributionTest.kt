package network

import app.attribution.AttributionInitializer
import attribution.galdelia.GaldeliaManager
import campaign.strategy.CampaignStrategyManager
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.datastore.DataStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    @get:Rule
    val backend = BackendEnv()

    @Test
    fun anAttributedInstallIsReportedAndTheNewUserIsForwardedWithItsNetwork() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        // As the start does: the attribution wiring, then the SDK start.
        AttributionInitializer.init(app, "test-key")
        GaldeliaManager.startAttribution(true)
        val deadline = System.currentTimeMillis() + 30_000
        while (AppLog.getEvents().none { it.name == "get_attribution_info_suss" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val success = AppLog.getEvents().first { it.name == "get_attribution_info_suss" }.params
        assertEquals("organic", success.getString("t_network"))
        // The strategy manager has the attribution once it has decided on a strategy (none for an
        // organic install): the report above goes out just before the result is handed on.
        while (CampaignStrategyManager.strategyLabel.value == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("", CampaignStrategyManager.strategyLabel.value)

        // Then the server's new-user id arrives (NewUserHelper hands it on through the callback
        // that init registered) and goes out with the attribution.
        CampaignStrategyManager.onNuserIdResolved("nu-7")
        val path = "/apiservice/acq/report/biitemset"
        val event = JSONObject(backend.await(path).single()).getJSONArray("events").getJSONObject(0)
        val params = JSONObject(event.getString("params"))
        assertEquals("nu-7", params.getString("item_id"))
        assertEquals("organic", params.getString("ad_network"))
    }
}
