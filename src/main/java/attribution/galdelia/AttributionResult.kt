package attribution.galdelia

/**
 * What an install was attributed to, handed to the campaign strategy.
 */
data class AttributionResult(
    val remoteCampaignId: String?,
    val campaignName: String?,
    val adNetwork: String?
)
