package ad.event

/**
 * One step of the ad chain or one ad event that the statistics report; AdEvent and AdChainEvent
 * implement it.
 */
interface AdAction {
    fun getDescription(): String
}
