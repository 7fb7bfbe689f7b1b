package campaign.strategy

/**
 * Pairs a remote campaign id with its strategy label; equality compares all three fields.
 */
data class CampaignStrategyCache(
    val remoteCampaignId: String,
    val strategyLabel: String,
    val extByBranch: String? = null
)
