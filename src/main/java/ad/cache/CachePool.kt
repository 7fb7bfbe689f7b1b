/*
 * Holds a bounded set of preloaded ads, guarded by one lock, and drops any ad that is no longer
 * ready to show before most reads and writes. Adding, polling, taking and removing publish a list
 * copy of the set to a state flow. Capacity comes from maxSize, which defaults to 1 and which
 * subclasses may override.
 */
package ad.cache

import ads.base.AdCacheObject
import app.ads.model.PreloadedAd
import com.galtenor.kxqp.ads.util.AdMobPriceUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class CachePool<T : AdCacheObject> {

    /**
     * Because this is a hash set, the ad that firstOrNull picks depends on hash order, not
     * insertion order.
     */
    private var caches = hashSetOf<PreloadedAd>()
    private val lock = Any()
    private val cacheListState = MutableStateFlow<List<PreloadedAd>>(emptyList())
    private val cacheListFlow: StateFlow<List<PreloadedAd>> = cacheListState.asStateFlow()

    protected open val maxSize = 1

    /**
     * This has no lock of its own, so callers must already hold the lock.
     */
    private fun removeInvalid() {
        val invalidList = caches.filter { !it.isReadyToShow }
        if (invalidList.isEmpty()) {
            return
        }

        // Log message is built but never emitted
        val logMessage = {
            "removeIllegal: " + if (this === AdCacheHolder.splashCache) {
                "removeList = $invalidList"
            } else {
                "not splash ignore"
            }
        }
        caches.removeAll(invalidList.toSet())
    }

    fun addCache(cache: PreloadedAd): Boolean {
        synchronized(lock) {
            removeInvalid()
            // When the pool is full, the ads already held come first in the union, so they win.
            // For example, with maxSize 1 and one ready ad held, the new ad is dropped and the
            // method returns false.
            val result = if (caches.size + 1 > maxSize) {
                caches = (caches + cache).distinct().take(maxSize).toHashSet()
                caches.contains(cache)
            } else {
                caches.add(cache)
            }
            cacheListState.value = caches.toList()
            return result
        }
    }

    /**
     * 批量添加到缓存池，如果缓存池空间不够，则用尽可能多的缓存
     */
    fun addCaches(cacheList: List<PreloadedAd>): List<PreloadedAd> {
        synchronized(lock) {
            removeInvalid()
            val oldCache = caches.toSet()
            // The result holds only ads from cacheList that are now in the pool and were not there
            // before. For example, with maxSize 3 and one ad held, a list of three new ads yields
            // two.
            if (caches.size + cacheList.size > maxSize) {
                caches = (oldCache + cacheList).distinct().take(maxSize).toHashSet()
            } else {
                caches.addAll(cacheList)
            }
            val result = (caches intersect cacheList.toSet()).filterNot { oldCache.contains(it) }
            cacheListState.value = caches.toList()
            return result
        }
    }

    fun remainingCapacity(): Int {
        synchronized(lock) {
            removeInvalid()
            return maxSize - caches.size
        }
    }

    fun isFull(): Boolean {
        synchronized(lock) {
            removeInvalid()
            return caches.size >= maxSize
        }
    }

    /**
     * Cached prices are applied to every held ad before the first one is removed and returned.
     */
    fun pollCache(): PreloadedAd? {
        synchronized(lock) {
            removeInvalid()
            for (cache in caches) {
                cache.applyCachedPrice()
            }
            return caches.firstOrNull()?.also {
                caches.remove(it)
            }.also {
                cacheListState.value = caches.toList()
            }
        }
    }

    fun getCaches(): List<PreloadedAd> {
        synchronized(lock) {
            removeInvalid()
            return caches.toList()
        }
    }

    /**
     * This skips removeInvalid, and it publishes the list even when nothing was removed.
     */
    fun removeCache(cache: PreloadedAd): Boolean {
        synchronized(lock) {
            // Log message is built but never emitted
            val logMessage = {
                "removeCache: " + if (this === AdCacheHolder.splashCache) {
                    "removeCache = $cache"
                } else {
                    "not splash ignore"
                }
            }
            return caches.remove(cache).also {
                cacheListState.value = caches.toList()
            }
        }
    }

    /**
     * The chosen ad stays in the pool. Its top price comes from the first held ad of type 102, or
     * 0.0 if there is none.
     */
    fun takeCache(showPlaceId: Int): PreloadedAd? {
        synchronized(lock) {
            removeInvalid()
            for (cache in caches) {
                cache.applyCachedPrice()
            }
            AdMobPriceUtil.applyPriceFilter(caches, showPlaceId)
            val cache = caches.firstOrNull()
            cache?.updateTopOnMaxPrice {
                caches.filter { it.adType == 102 }.firstOrNull()?.configPrice ?: 0.0
            }
            cacheListState.value = caches.toList()
            return cache
        }
    }

    companion object
}
