package network

import attribution.galdelia.AttributionResult
import campaign.strategy.CampaignStrategyApi
import campaign.strategy.CampaignStrategyCache
import campaign.strategy.CampaignStrategyConfig
import campaign.strategy.CampaignStrategyManager
import campaign.strategy.StrategyCache
import com.welviza.strategy.CampaignStrategyItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CampaignStrategyTest {

    @Test
    fun theAttributedCampaignPicksItsStrategyAndTheNewUserIsForwarded() {
        val saved = mutableListOf<Pair<CampaignStrategyCache, Boolean>>()
        val storage = object : StrategyCache {
            override fun loadDecision(): CampaignStrategyCache? = null
            override fun saveDecision(cache: CampaignStrategyCache, isRemote: Boolean) { synchronized(saved) { saved += cache to isRemote } }
            override fun loadLastForwardedNuserId(): String? = null
            override fun saveLastForwardedNuserId(nuserId: String) {}
            override fun saveStrategyList(list: List<CampaignStrategyItem>) {}
            override fun loadStrategyList(): List<CampaignStrategyItem>? = null
        }
        val forwarded = CountDownLatch(1)
        var forwardedCampaign: String? = null
        val forwarder = object : CampaignStrategyApi {
            override suspend fun fetchStrategy(nuserId: String, remoteCampaignId: String?, campaignName: String?, adNetwork: String?) {
                if (nuserId == "u1") { forwardedCampaign = remoteCampaignId; forwarded.countDown() }
            }
        }
        CampaignStrategyManager.configure(CampaignStrategyConfig(
            fetcher = { listOf(CampaignStrategyItem("12,34", "B"), CampaignStrategyItem("3", "A")) },
            storage = storage,
            nuserCampaignForwarder = forwarder,
        ))
        CampaignStrategyManager.fetchAndCache()
        CampaignStrategyManager.onAttributionResolved(AttributionResult("34", "summer", "organic"))

        // "34" is one of the comma-separated ids of the first item, not a prefix match of "3".
        val label = runBlocking { withTimeout(30_000) { CampaignStrategyManager.strategyLabel.first { it != null } } }
        assertEquals("B", label)
        assertEquals(CampaignStrategyCache("34", "B") to true, synchronized(saved) { saved.first() })

        CampaignStrategyManager.onNuserIdResolved("u1")
        forwarded.await(30, TimeUnit.SECONDS)
        assertEquals("34", forwardedCampaign)
    }
}
