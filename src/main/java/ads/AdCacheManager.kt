/*
 * Holds five ad cache pools, each built lazily on first access to its public property and then
 * reused for the life of the process. The nested classes fix each pool's element type and, where
 * overridden, its capacity.
 */
package ads

import loader.AdLoader2
import loader.AdLoader3
import loader.AdRewardProvider

object AdCacheManager {
    private val cache1Pool by lazy { createCache1Pool() }
    private val smallPool by lazy { createSmallPool() }
    private val biddingPool by lazy { createBiddingPool() }
    private val cache2Pool by lazy { createCache2Pool() }
    private val cache3Pool by lazy { createCache3Pool() }

    private fun createBiddingPool() = BiddingPool()
    private fun createCache1Pool() = Cache1Pool()
    private fun createCache3Pool() = Cache3Pool()
    /**
     * The cache2 property is backed by a SmallPool instance with capacity 99, and smallCache by a
     * Cache2Pool instance with capacity 3, because these two factories return each other's class.
     */
    private fun createCache2Pool() = SmallPool()
    private fun createSmallPool() = Cache2Pool()

    val biddingCache: CachePool<AdLoader2>
        get() = biddingPool

    val cache1: CachePool<AdLoader3>
        get() = cache1Pool

    val cache2: CachePool<AdLoader3>
        get() = cache2Pool

    val cache3: CachePool<AdLoader3>
        get() = cache3Pool

    val smallCache: CachePool<AdRewardProvider>
        get() = smallPool

    class BiddingPool : CachePool<AdLoader2>()
    class Cache1Pool : CachePool<AdLoader3>()
    class SmallPool : CachePool<AdLoader3>() {
        override val capacity: Int = 99
    }

    class Cache3Pool: CachePool<AdLoader3>() {
        override val capacity: Int = 99
    }
    class Cache2Pool : CachePool<AdRewardProvider>() {
        override val capacity: Int = 3
    }
}
