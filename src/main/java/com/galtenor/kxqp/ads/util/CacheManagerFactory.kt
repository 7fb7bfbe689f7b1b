/*
 * Holds ad cache pools that live for the whole process. Native, reward and app-open ads each have
 * one pool, built lazily. Interstitial and banner pools are kept per appType in maps. The
 * per-appType getters look in their map under a lock and create and store a pool on the first
 * request, so later calls with the same appType get that same pool. Interstitial and app-open
 * pools override the capacity to 2; the others keep whatever AdCachePool gives by default.
 */
package com.galtenor.kxqp.ads.util

import com.galtenor.kxqp.ads.base.ConfigAd
import com.galtenor.kxqp.ads.base.ValueAd
import com.galtenor.kxqp.ads.base.ViewAd

object CacheManagerFactory {
    /**
     * 插屏广告缓存池
     */


    private val interstitialCacheManagerInstanceMap = HashMap<Int, AdCachePool<ConfigAd<*>>>()
    /**
     * Guards the interstitial map, since HashMap has no thread safety of its own.
     */
    private val interstitialCacheManagerInstanceLock = Any()

    val nativeCacheManager: AdCachePool<Any> by lazy {
        object : AdCachePool<Any>() {

        }
    }

    val rewardCacheManager: AdCachePool<ValueAd<*>> by lazy {
        object : AdCachePool<ValueAd<*>>() {
        }
    }

    @Synchronized
    fun getInterstitialCacheManager(appType: Int): AdCachePool<ConfigAd<*>> {
        synchronized(interstitialCacheManagerInstanceLock) {
            // Null means no pool exists yet for this appType, for example on the first call with a
            // new value.
            var instance = interstitialCacheManagerInstanceMap[appType]
            if (instance == null) {
                instance = object : AdCachePool<ConfigAd<*>>() {
                    private val cacheCapacity = 2
                    override fun getCapacity(): Int {
                        return cacheCapacity
                    }
                }
                interstitialCacheManagerInstanceMap[appType] = instance
            }
            return instance
        }
    }

    /**
     * 大banner缓存池
     */
    private val bannerCacheManagerInstanceMap = HashMap<Int, AdCachePool<ViewAd>>()
    private val bannerCacheManagerInstanceLock = Any()

    @Synchronized
    fun getBannerCacheManager(appType: Int): AdCachePool<ViewAd> {
        synchronized(bannerCacheManagerInstanceLock) {
            var instance = bannerCacheManagerInstanceMap[appType]
            if (instance == null) {
                // Unlike interstitial pools, banner pools do not override the capacity.
                instance = object : AdCachePool<ViewAd>() {

                }
                bannerCacheManagerInstanceMap[appType] = instance
            }
            return instance
        }
    }

    /**
     * 大广告开屏广告缓存池
     */
    val appOpenCacheManager: AdCachePool<ConfigAd<*>> by lazy {
        object : AdCachePool<ConfigAd<*>>() {
            private val cacheCapacity = 2
            override fun getCapacity(): Int {
                return cacheCapacity
            }
        }
    }

}
