package campaign.strategy

import attribution.galdelia.Logger2

/**
 * 策略配置
 */
data class CampaignStrategyConfig(
    val fetcher: CampaignStrategyFetcher,
    val storage: StrategyCache,
    val scope: kotlinx.coroutines.CoroutineScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default
    ),
    val logger: Logger2 = Logger2.defaultLogger(),
    val maxRetries: Int = 3,
    val retryDelaysMs: List<Long> = listOf(1000, 2000, 4000),
    val nuserCampaignForwarder: CampaignStrategyApi? = null
)
