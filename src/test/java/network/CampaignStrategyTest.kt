package network

import app.attribution.AttributionInitializer
import attribution.galdelia.GaldeliaManager
import campaign.strategy.CampaignStrategyManager
import com.bytedance.applog.AppLog
import com.galdelia.android.GaldeliaSDK
import com.galtenor.kxqp.datastore.DataStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CampaignStrategyTest {
    @get:Rule
    val backend = BackendEnv()

    @Test
    fun theAttributedCampaignPicksItsStrategyFromTheServersList() {
        backend.server.putCampaignStrategy("""{"cid":"12,34","sid":"B"}""")
        backend.server.putCampaignStrategy("""{"cid":"3","sid":"A"}""")
        GaldeliaSDK.receiveAttribution(mapOf("ad_network" to "google", "remote_campaign_id" to "34", "campaign_name" to "summer"))
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        // As the start does: the attribution wiring, then the SDK start.
        AttributionInitializer.init(app, "test-key")
        GaldeliaManager.startAttribution(true)

        // "34" is one of the comma-separated ids of the first entry, not a prefix match of "3".
        // The decision is kept, and the statistics header carries its label from then on.
        val deadline = System.currentTimeMillis() + 30_000
        while (AppLog.getHeader()["campaign_strategy_id"] == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("B", AppLog.getHeader()["campaign_strategy_id"])
        assertEquals("B", CampaignStrategyManager.strategyLabel.value)
        assertEquals("34", DataStore.remoteCampaignId.get())
    }
}
