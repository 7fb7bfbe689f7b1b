package campaign.strategy

import org.json.JSONException

/**
 * 服务端策略转发 API。
 *
 * 将 nuserId 与归因参数发送到服务端。
 */
interface CampaignStrategyApi {

    /**
     * 向服务端推送当前用户的 nuserId 与归因参数。
     *
     * @param nuserId           用户唯一 ID
     * @param remoteCampaignId  远端分配的活动ID
     * @param campaignName      活动名称
     * @param adNetwork         广告渠道名称
     */
    @Throws(JSONException::class)
    suspend fun forward(
        nuserId: String,
        remoteCampaignId: String?,
        campaignName: String?,
        adNetwork: String?,
    )
}
