/*
 * Moves ad configs into and out of the pools held by AdCacheManager and reports cache lookups to
 * statistics. addCache1 fills cache2, while addCache2 and addCacheBatch fill cache3, and only
 * valid configs not of ad type 107 are taken. loadFromCache asks loadFromCacheInternal for a
 * config, which reads cache2 alone or compares the heads of cache2 and cache3 and tracks check and
 * load events. loadFromCache then removes the returned config from its pool.
 */
package ads

import ad.stats.AdConfig
import ad.stats.AdStatisticBean
import ad.stats.PreAdConfig
import android.content.Context
import com.galtenor.app.util.AbTestManager
import com.galtenor.app.util.AppLogger
import coroutine.CoroutineLauncher
import event.AdAction
import event.AdCheckEvent
import event.AdEventType

object CachePoolUtil {

    const val TAG_CACHEPOOL = "CachePoolUtil_"

    /**
     * The conditions short-circuit, so cache3.addCache is reached only for a config that is valid,
     * already loaded and not ad type 107. Any other config gives false without touching the pool.
     */
    private fun addCache2(config: AdConfig): Boolean {
        val placeId = config.placeId
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL$placeId"
        "addCache2: config = $config"
        val addResult = config.run {
            isValid && cacheState.isLoaded && adType != 107 && // 过滤下广告缓存下数据
                    AdCacheManager.cache3.addCache(config)
        }
        AppLogger.log(TAG_CACHEPOOL + config.placeId, "addCache2: ${if (addResult) "SUCCESS" else "FAILED"}")
        return addResult
    }

    /**
     * Same checks as addCache2, but the target pool is AdCacheManager.cache2.
     */
    fun addCache1(config: AdConfig): Boolean {
        val placeId = config.placeId
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL$placeId"
        "addCache1: config = $config"
        val addResult = config.run {
            isValid && cacheState.isLoaded && adType != 107 && // 过滤下广告缓存下数据
                    AdCacheManager.cache2.addCache(config)
        }
        AppLogger.log(TAG_CACHEPOOL + config.placeId, "addCache1: ${if (addResult) "SUCCESS" else "FAILED"}")
        return addResult
    }

    /**
     * Runs only when shouldMixCache approves the placeId, and the work happens in a launched
     * coroutine, so the caller returns before any pool changes. Example: of 5 configs passing the
     * filters, the 2 already loaded go to cache3 in one addCacheList call. The other 3 each wait
     * on runWhenReady before addCache2 rechecks them.
     */
    fun addCacheBatch(config: AdConfig, configList: List<AdConfig>) {
        if (shouldMixCache(config.placeId)) { // 是否是混合模式
            val placeId = config.placeId
            "$TAG_CACHEPOOL$placeId"
            CoroutineLauncher.launch {
                val validAdConfigList = configList.filter { it.isValid && it.cacheState.isCacheable && it.adType != 107 }
                // 标记为缓存
                validAdConfigList.forEach { it.cache = true }
                val hasAdConfig = validAdConfigList.filter { it.cacheState.isLoaded } // 找到已经加载成功的缓存
                // 仅构造调试日志文本，不输出
                "$TAG_CACHEPOOL${config.placeId}"
                "addCache2: hasAdConfig size = ${hasAdConfig.size}"
                val addConfigSep = AdCacheManager.cache3.addCacheList(hasAdConfig)
                // 加缓存结果，写入日志
                AppLogger.log(TAG_CACHEPOOL + config.placeId, "addCache2: cachedConfigList size = ${addConfigSep.size}")
                // 就绪后逐个走 addCache2
                val waitConfigList = validAdConfigList - hasAdConfig.toSet()
                "$TAG_CACHEPOOL${config.placeId}"
                "addCache2: waitConfigList size = ${waitConfigList.size}"
                waitConfigList.forEach {
                    it.cacheState.runWhenReady {
                        addCache2(it)
                    }
                }
            }
        }
    }

    /**
     * Reports whether the pool that addCache1 fills and getCache1 reads has reached its capacity.
     */
    fun isCache2Ready(): Boolean  = AdCacheManager.cache2.isFull()

    /**
     * 获取缓存1
     */
    private fun getCache1(placeId: Int): AdConfig? {
        // logLazy takes a lambda, so the pool listing is built only when the logger evaluates it.
        // The lookup reads cache2 and leaves removal to loadFromCache.
        AppLogger.logLazy(TAG_CACHEPOOL + placeId) { describeCache1List() }
        val cache1 = AdCacheManager.cache2.peekFirstValid()
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL$placeId"
        "getCache1: cache1 = $cache1"
        return cache1
    }

    private fun describeCache1List(): String {
        val cacheList = AdCacheManager.cache2.all
        return  "getCache1: cacheList size = ${cacheList.size} cacheList = $cacheList" // 仅用于调试日志
    }

    private fun getCache2(placeId: Int): AdConfig? {
        AppLogger.logLazy(TAG_CACHEPOOL + placeId) { describeCache2List() }
        val cache1 = AdCacheManager.cache3.peekFirstValid()
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL$placeId"
        "getCache2: cache2 = $cache1"
        return cache1
    }

    private fun describeCache2List(): String {
        val cacheList = AdCacheManager.cache3.all
        return "getCache2: cacheList size = ${cacheList.size} cacheList = $cacheList" // 仅用于调试日志
    }

    /**
     * 混合拉取缓存
     */
    private fun mixGetCache(placeId: Int): AdConfig? {
        val cache1 = getCache1(placeId)
        val cache2 = getCache2(placeId)
        // maxOrNull ranks the two heads by AdConfig's own ordering, and the winner is returned
        // only if it is ready. A ready loser is not used as a fallback, so the result can be null
        // even when one pool holds a ready config.
        val bestCache = listOfNotNull(cache1, cache2).maxOrNull()?.takeIf { it.isReady() }
        AppLogger.log(TAG_CACHEPOOL + placeId, "mixGetCache: ${if (bestCache == null) "NULL" else if (bestCache == cache1) "CACHE1_WIN" else if (bestCache == cache2) "CACHE2_WIN" else null}")
        return bestCache
    }

    /**
     * 判定是否混合模式
     * @param placeId 广告点位
     */
    private fun shouldMixCache(placeId: Int) = false

    private fun shouldUseCache(placeId: Int) = false

    /**
     * 加载缓存，取到后从缓存池移除
     * @param position 启动位置状态
     */
    fun loadFromCache(context: Context, preAdConfig: PreAdConfig, position: Int): AdConfig? {
        val placeId = preAdConfig.placeId
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL$placeId"
        // Removal runs only on a non-null result, and its Boolean is ignored. Callers of
        // loadFromCacheInternal get the config without it being removed from its pool.
        val cachedConfig = loadFromCacheInternal(context, preAdConfig, position)?.apply {
            hasConfigInCaches(this) // 拿缓存需要清理，拿到了一定要清理
        }
        return cachedConfig
    }

    fun loadFromCacheInternal(context: Context, preAdConfig: PreAdConfig, position: Int): AdConfig? {
        val placeId = preAdConfig.placeId
        // The lookup is attempted only for a placeId in PlaceFilter's primary set when isCheckA
        // holds, or when shouldUseCache allows it. Any other case returns null without tracking an
        // event.
        if ((AbTestManager.isCheckA() && PlaceFilter.isInPrimary(placeId)) // 支持缓存才走缓存
            || shouldUseCache(placeId) // 允许缓存点位才取缓存
        ) {
            // 仅构造调试日志文本，不输出
            "$TAG_CACHEPOOL$placeId"
            val cacheFirstCheckBean = preAdConfig.createStatBuilder(AdCheckEvent.CHECK_CACHE)
                .withPosition(position)
                .build()
            AdStatisticTracker.trackEvent(context, cacheFirstCheckBean) // 缓存检查
            // Eligible variants compare both pools through mixGetCache; all others read only
            // cache2 through getCache1.
            val cache = if (AbTestManager.isCurrentVariantEligible()) { // 混合模式
                mixGetCache(placeId)
            } else {
                getCache1(placeId) // 常规只走缓存1的逻辑
            }
            if (cache != null) { // 确保预缓存获取结果
                // 仅构造调试日志文本与描述，不输出
                "$TAG_CACHEPOOL$placeId"
                val cacheDescription = { describeCache(cache) }
                val getLegalCacheReportTagFun = {
                    cache.withPlaceId(placeId)
                        .withCacheCheckPosition(position)
                        .withColdLaunch(preAdConfig.coldLaunch)
                }

                getLegalCacheReportTagFun()
                val lowerCacheAdStatBean = cache.withType(30) // 缓存类型
                    .build()
                AdStatisticTracker.trackEvent(context, lowerCacheAdStatBean) // 缓存获取日志

                // 获取缓存合法性检查
                val cheCheckLoadedBean = cache.createStatBuilder(AdCheckEvent.CHECK_CACHE_LEGAL).build()
                AdStatisticTracker.trackEvent(context, cheCheckLoadedBean)

                preAdConfig.reportAction(AdEventType.AD_LOADED, cache) // 上报有广事件

                // For position 2 the bidding-success action is not consumed. For any other
                // position, buildBiddingResult makes the bean from the cached config and the
                // action consumeAction passes in.
                if (position != 2) {
                    preAdConfig.consumeAction(AdEventType.BIDDING_SUCCESS) { next ->
                        buildBiddingResult(cache, next)
                    }
                }
                return cache
            }
        }
        return null
    }

    private fun buildBiddingResult(config: AdConfig, action: AdAction): AdStatisticBean {
        return config.createStatBuilder(action)
            .withShowPlaceId(config.cacheOptions.showPlaceId)
            .build()
    }

    /**
     * The || short-circuits, so cache3 is tried only when the cache2 removal returns false. The
     * result is true when either pool reported a removal.
     */
    fun hasConfigInCaches(cacheConfig: AdConfig): Boolean {
        // 仅构造调试日志文本，不输出
        "$TAG_CACHEPOOL${cacheConfig.placeId}"
        // 从缓存池移除
        return AdCacheManager.cache2.removeCache(cacheConfig) || AdCacheManager.cache3.removeCache(cacheConfig)
    }

    private fun describeCache(cache: AdConfig): String {
        return "getCache: cache = $cache"
    }
}
