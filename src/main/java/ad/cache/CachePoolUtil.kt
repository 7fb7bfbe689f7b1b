/*
 * Decides which preloaded bid ads enter the shared cache pool and hands them out to ad placements.
 * Every pool operation goes through getPool, which returns AdCacheHolder's pool. addToPool and
 * addLateResultToPool apply the same three checks before addCache. addCacheAsync filters a batch,
 * pools the configs that already have an ad and waits on the rest. fetchAd runs fetchCachedAd,
 * which gates on the A/B test and placement switches, reports check events, takes an ad and
 * updates it for the requesting placement, then passes it to putInPool.
 */
package ad.cache

import ads.AdSwitches
import android.content.Context
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import app.util.text.launchInScope
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.SafeLogger
import ad.event.AdChainEvent
import ad.event.AdEvent

object CachePoolUtil {

    /**
     * 配置是否支持异步添加缓存
     * @param placeId 广告位置id
     * */
    private fun shouldAddCacheAsync(placeId: Int): Boolean {
        // Returns false for every placeId, so addCacheAsync returns before launching any work.
        return false
    }

    /**
     * 配置特殊的广告位置，强制添加缓存，不用考虑策略
     * @param placeId 广告位置id
     * */
    private fun isForceCache(placeId: Int): Boolean {
        return false
    }

    /** 将广告加入预热池 */
    fun addToPool(config: PreloadedAd): Boolean {
        val storeCacheName = "CachePoolUtil_${config.showPlaceId}"
        // The checks run in order and stop at the first match, so a non-bid ad returns false
        // without its load state being read. Only an ad that passes all three reaches addCache,
        // and its result is returned.
        val success = when {
            !config.isBidAd -> false //非竞价广告不缓存
            config.loadStateHolder.hasAd().not() -> false //无广告不可缓存
            config.adType == 107 -> false //该类型广告不缓存
            else -> getPool().addCache(config)
        }
        SafeLogger.log(storeCacheName, "addCache1: ${if(success) "SUCCESS" else "FAILED"}")
        return success
    }

    /**
     * 异步用竞价结果预热广告
     *
     * 放在协程中，外边直接在主线程调用即可
     * */
    fun addCacheAsync(config: PreloadedAd, configList: List<PreloadedAd>) {
        if (shouldAddCacheAsync(config.showPlaceId).not()) return
        val storeCacheName = "CachePoolUtil_${config.showPlaceId}"
        launchInScope {
            //排除不支持缓存的非活动广告
            val adConfigList = configList.filter { it.isBidAd && it.loadStateHolder.isCacheSupported() && it.adType != 107 }
            //需要提前将所有配置都设置加入缓存
            adConfigList.forEach { it.setCache(true) }
            val hasAdConfigList = adConfigList.filter { it.loadStateHolder.hasAd() }
            //有广告的配置放到预热池
            val cachedConfigList = getPool().addCaches(hasAdConfigList)
            SafeLogger.log(storeCacheName, "addCache2: cachedConfigList size = ${cachedConfigList.size}")
            // List minus set keeps adConfigList's order and drops each config that already had an
            // ad, leaving only those still waiting for a result.
            val waitConfigList = adConfigList - hasAdConfigList.toSet()
            //等结果后再放到预热池
            waitConfigList.forEach { config ->
                config.loadStateHolder.onResult { addLateResultToPool(config) }
            }
        }
    }

    /**
     * Applies the same checks as addToPool again, because a config whose result arrives later may
     * still have no ad. Only the log tag differs.
     */
    private fun addLateResultToPool(config: PreloadedAd): Boolean {
        val storeCacheName = "CachePoolUtil_${config.showPlaceId}"
        val success = when {
            !config.isBidAd -> false //非竞价广告不缓存
            config.loadStateHolder.hasAd().not() -> false //无广告不可缓存
            config.adType == 107 -> false //该类型广告不缓存
            else -> getPool().addCache(config)
        }
        SafeLogger.log(storeCacheName, "addCache2: ${if(success) "SUCCESS" else "FAILED"}")
        return success
    }

    fun isPoolReady(): Boolean {
        return getPool().isFull()
    }

    /**
     * 获取广告
     * 从缓存获取广告
     * */
    fun fetchAd(
        context: Context,
        preAdConfig: PreAdConfig,
        position: Int,
    ): PreloadedAd? {
        val placeId = preAdConfig.placeId
        val storeCacheName = "CachePoolUtil_${placeId}"
        val cache = fetchCachedAd(context, preAdConfig, position) ?: return null
        putInPool(cache)
        return cache
    }

    /**
     * 从预缓存中获取广告
     * */
    fun fetchCachedAd(
        context: Context,
        preAdConfig: PreAdConfig,
        position: Int,
    ): PreloadedAd? {
        val placeId = preAdConfig.placeId
        val storeCacheName = "CachePoolUtil_${placeId}"
        // Because && binds tighter than ||, this reads as (default A/B on and placement in
        // primary) or forced; isForceCache is false for every id, so only the first pair decides.
        val enableCache = AbTestHelper.isEnabledByDefault() && AdSwitches.isInPrimary(placeId) || isForceCache(placeId)
        if (!enableCache) return null
        //获取进行统计
        preAdConfig.reportWithBlock(context, AdChainEvent.CHECK_CACHE){ timerAction ->
            preAdConfig.withTimedAction(timerAction)
                .setCacheCheckPosition(position)
                .build()
        }
        // CHECK_CACHE was already reported above, so it is sent even when the pool holds nothing
        // for this placement and null is returned.
        val cache = findCache(placeId) ?: return null
        //检查缓存是否合法，是则展示披露
        cache.setShowPlaceId(placeId).setPosition(position).updateFromConfig(preAdConfig)
        AdStatisticTracker.track(context, cache.buildWithTocAction(30).build())
        preAdConfig.reportWithConfig(context, AdChainEvent.CHECK_CACHE_LEGAL, cache)
        preAdConfig.reportOnce(context, AdEvent.AD_LOADED, cache)
        //复用竞价结果要补充竞价成功的统计
        if (position != 2) {
            // Skipped when position is 2. For any other position, for example 1, a BIDDING_SUCCESS
            // event carrying the cached configPrice is reported once.
            preAdConfig.reportOnceWithBlock(context, AdEvent.BIDDING_SUCCESS) { timerAction ->
                cache.buildTimedActionEvent(timerAction)
                    .mergeMaxPrice(cache.configPrice)
                    .build()
            }
        }
        return cache
    }

    private fun findCache(placeId: Int): PreloadedAd? {
        val storeCacheName = "CachePoolUtil_${placeId}"
        val cache = getPool().takeCache(placeId)
        SafeLogger.logLazy(storeCacheName) {
            // The pool is read after takeCache, so the logged list shows what remains once this
            // placement's ad was taken.
            val cacheList = getPool().getCaches()
            "getCache1: cacheList size = ${cacheList.size} cacheList = $cacheList"
        }
        return cache
    }

    fun getPool(): CachePool<*> {
        return AdCacheHolder.getCachePool()
    }

    fun putInPool(config: PreloadedAd): Boolean {
        val storeCacheName = "CachePoolUtil_${config.showPlaceId}"
        // Calls removeCache for the config and returns its result; fetchAd calls this right after
        // takeCache has already handed the ad out.
        return getPool().removeCache(config)
    }
}
