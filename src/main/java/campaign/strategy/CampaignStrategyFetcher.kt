package campaign.strategy

import com.welviza.strategy.CampaignStrategyItem

/**
 * 外部可能的网络请求接口
 */
fun interface CampaignStrategyFetcher {
    /**
     * 请求主动推送策略的结果
     */
    suspend fun fetch(): List<CampaignStrategyItem>?
}
