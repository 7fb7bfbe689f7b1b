package ads.base

/**
 * A network ad that a config holds once it has loaded; the cache pools keep configs whose ad is
 * loaded and still fresh.
 */
interface AdCacheObject {
    /** True once the network reported the ad as loaded. */
    val isLoadSuccess: Boolean

    /** The price the network reported for the loaded ad, 0 when none. */
    val adPrice: Double get() = 0.0
}
