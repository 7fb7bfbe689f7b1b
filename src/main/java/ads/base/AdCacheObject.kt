package ads.base

/**
 * A network ad that a config holds once it has loaded; the cache pools keep configs whose ad is
 * loaded and still fresh.
 */
interface AdCacheObject {
    /** True while the loaded ad can still be shown; a network that can tell overrides it. */
    fun isReady(): Boolean = true

    /** The price the network reported for the loaded ad, 0 or less when none. */
    fun getRevenue(): Double = 0.0
}
