package campaign.strategy

import com.welviza.strategy.CampaignStrategyItem

/**
 * Where the campaign strategy keeps what it decided, the last forwarded new-user id and the last
 * fetched strategy list, across launches. The app hands in its own (AttributionInitializer).
 */
interface StrategyCache {
    fun loadDecision(): CampaignStrategyCache?
    fun saveDecision(cache: CampaignStrategyCache, isRemote: Boolean)
    fun loadLastForwardedNuserId(): String?
    fun saveLastForwardedNuserId(nuserId: String)
    fun saveStrategyList(list: List<CampaignStrategyItem>)
    fun loadStrategyList(): List<CampaignStrategyItem>?
}
