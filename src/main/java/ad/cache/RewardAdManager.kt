package ad.cache

import android.app.Activity
import android.content.Context
import android.os.ConditionVariable
import ad.event.AdChainEvent
import ad.event.AdEvent
import ads.base.AdChannel
import ads.base.BaseAdNetwork
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import app.util.text.launchInScope
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.VipStatus

/**
 * Reward-ad channel. It loads through the network factory, shows ads with event tracking, and
 * keeps a background cache filled for place 12. Interstitial requests always fail here.
 */
object RewardAdManager : AdChannel<BaseAdNetwork, AdShowCallback>() {

    override fun preloadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        // A null factory fails with unknownError. A factory without a rewarded ad fails with
        // unsupported. Either way no load starts.
        val factory = AdFactoryResolver.getFactoryByType(config.adType)
        logd("${tag}_${config.displayPlaceId}") { "loadSdk: factory = $factory" }
        if (factory != null) {
            val base = factory.createRewardAd()
            if (base != null) {
                AdFactoryResolver.runWithFactory(context, factory) {
                    loadSdkAsync(config, base, context, callback)
                }
            } else {
                callback.onAdFailedToLoad(AdError2.factory.unsupported())
            }
        } else {
            callback.onAdFailedToLoad(AdError2.factory.unknownError())
        }
    }

    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        callback.onAdFailedToLoad(AdError2.factory.unknownError())
    }

    private fun loadSdkAsync(config: PreloadedAd, network: BaseAdNetwork, context: Context, callback: LoadCallback) {
        logd("${tag}_${config.displayPlaceId}") { "loadSdkAsync: " }
        config.runIfIdle {
            loadFactoryAd(network, context, config, callback)
        }
    }

    private fun loadFactoryAd(network: BaseAdNetwork, context: Context, config: PreloadedAd, callback: LoadCallback) {
        network.loadAd(context, config, object : LoadCallback {
            override fun onAdLoaded(adInfo: AdInfo) {
                logd("${tag}_${config.displayPlaceId}") { "loadSdk: onAdLoaded: adInfo = $adInfo" }
                callback.onAdLoaded(adInfo)
            }

            override fun onAdFailedToLoad(adError: AdError2) {
                logd("${tag}_${config.displayPlaceId}") { "loadSdk: onAdFailedToLoad: adError = $adError" }
                callback.onAdFailedToLoad(adError)
            }

            override fun onAdStartLoad() {
                logd("${tag}_${config.displayPlaceId}") { "loadSdk onAdStartLoad: " }
                callback.onAdStartLoad()
            }
        })
    }

    override fun showRewardAd(activity: Activity, config: PreloadedAd, callback: AdShowCallback) {
        logd("${tag}_${config.displayPlaceId}") { "showSdk: " }
        AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.START_SHOW).build())
        // One flag per show, so the CLICK event is tracked at most once per show while onAdClick
        // is forwarded on every click.
        val doOneClick = RunOnceFlag()
        val base = config.baseAdAs<BaseAdNetwork>()
        base.showAd(activity, object : AdShowCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onAdShow: adShowInfo = $adShowInfo" }
                callback.onAdShow(adShowInfo)
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.SHOW_SUCCESS).build())
            }

            override fun onAdPaid(adPaidInfo: AdRevenue) {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onAdPaid: " }
                callback.onAdPaid(adPaidInfo)
                // The paid event carries the price merged from the revenue info.
                AdStatisticTracker.track(
                    activity,
                    config.buildWithAction(AdEvent.AD_PAID).mergeMaxPrice(adPaidInfo.revenue).build()
                )
            }

            override fun onAdShowError(adError: AdError2) {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onAdShowError: adError = $adError" }
                callback.onAdShowError(adError)
            }

            override fun onRewardError(adError: AdError2) {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onRewardError: adError = $adError" }
                callback.onRewardError(adError)
            }

            override fun onAdClick() {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onAdClick: " }
                callback.onAdClick()
                doOneClick.runOnce(block = this::reportClick)
            }

            private fun reportClick() {
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.CLICK).build())
            }

            override fun onAdDismissed() {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onAdDismissed: " }
                callback.onAdDismissed()
            }

            override fun onRewarded() {
                logd("${tag}_${config.displayPlaceId}") { "showSdk: onRewarded: " }
                callback.onRewarded()
            }
        })
    }

    override fun showInterstitial(activity: Activity, config: PreloadedAd, callback: AdShowCallback) {
        callback.onAdShowError(AdError2.factory.unknownError())
    }

    private const val TAG = "AdManagerOfReward"

    override val channelName: String
        get() = TAG

    private val tag: String get() = TAG

    fun preloadOnResume(context: Context) {
        // Only the group checked by isFq1 refills the cache on resume.
        if (AbTestHelper.isFq1()) {
            cacheAdIfNeeded(context)
        }
    }

    fun cacheAdIfNeeded(context: Context) {
        logd("${tag}_$CACHE_DEFAULT_PLACE_ID") { "cache: " }
        // The network and skip checks run before busy.getAndSet(true), so a call that returns
        // early never leaves the flag set. While a fill is running, further calls return at once.
        if (!NetworkHelper.isNetworkAvailable()) return
        if (shouldSkipAd(context, CACHE_DEFAULT_PLACE_ID)) return
        if (getBusy().getAndSet(true)) return
        AsyncExecutor.executeIo {
            cacheAdsInBackground(CACHE_DEFAULT_PLACE_ID, context)
        }
    }

    private fun cacheAdsInBackground(placeId: Int, context: Context) {
        // Capacity is read once. For example, 2 free slots trigger exactly 2 requests in this
        // pass.
        val cache = AdCacheHolder.rewardCache.get()
        val cacheCount = cache.remainingCapacity()
        logd("${tag}_$placeId") { "cache: cacheCount = $cacheCount" }
        // 逐个拉取广告并等待完成，直到缓存填满
        repeat(cacheCount) {
            // Each request blocks this IO thread until the show callback opens the condition, so
            // ads are fetched one after another.
            spawnAndCacheAd(cache, context, placeId) { cacheParallelAd(cache, it) }
        }
        // Cleared only after every request returned, so the next cacheAdIfNeeded can start a new
        // fill.
        getBusy().set(false)
    }

    private fun spawnAndCacheAd(
        adCache: CachePool<*>, context: Context,
        placeId: Int, useCache: (PreloadedAd?) -> Unit,
    ) {
        val condition = ConditionVariable()
        // The context is cast to Activity, so callers must pass an Activity here.
        show(context as Activity, PreAdConfig(placeId).setCache(true).markStartTime()) {
            useCache(it)
            condition.open()
        }
        condition.block()
    }

    private fun cacheParallelAd(adCache: CachePool<*>, adConfig: PreloadedAd?) {
        logd("${tag}_${adConfig?.displayPlaceId}") { "cache: fetchParallel over parallelAdBean = ${adConfig?.parallelAdBean}" }
        // Results without a base ad are dropped rather than stored in the cache.
        if (adConfig != null && adConfig.hasBaseAd) {
            adCache.addCache(adConfig)
        }
    }

    fun shouldSkipAd(context: Context, placeId: Int): Boolean {
        // Returns canShowAd, which is true for renewable VIP users. A true result means skip.
        return canShowAd(context, PreAdConfig(placeId))
    }

    private fun loadAdLogPrefix() = "loadAd: "

    // 网络可用且不是vip时加载广告，否则回调 null
    private fun loadAd(activity: Activity, preAdConfig: PreAdConfig, adConfigSupplier: (PreloadedAd?) -> Unit) {
        logd(tag, ::loadAdLogPrefix)
        // Loads only when online and canShowAd is false. Otherwise adConfigSupplier receives null.
        if (NetworkHelper.isNetworkAvailable() && !canShowAd(activity, preAdConfig)) {
            show(activity, preAdConfig) { adCache ->
                fetchConfigInParallel(preAdConfig, adConfigSupplier, adCache)
            }
            return
        }
        adConfigSupplier(null)
    }

    private fun fetchConfigInParallel(
        preAdConfig: PreAdConfig,
        adConfigSupplier: (PreloadedAd?) -> Unit,
        adCacheObject: PreloadedAd?
    ) {
        logd("${tag}_${preAdConfig.loadPlaceId}") { "loadAd: fetchParallel over adCacheObject = ${adCacheObject?.parallelAdBean}" }
        adConfigSupplier.invoke(adCacheObject)
    }

    /**
     * @param onError 失败才回调
     * @param onSuccess 获得奖励时回调
     */
    fun loadCacheOrPull(context: Activity, onSuccess: () -> Unit, onError: (AdError2) -> Unit) {
        val activity = context
        launchInScope {
            val defaultPlaceId = CACHE_DEFAULT_PLACE_ID
            val preAdConfig = PreAdConfig(defaultPlaceId).markStartTime()
            // Check position 0 marks the cache check made before any fresh load. The fallback
            // check uses position 3.
            val cachedAd = getCachedAd(activity, preAdConfig, 0)
            logd("${tag}_$defaultPlaceId") { "loadCacheOrPull: adCache = $cachedAd" }
            AdStatisticTracker.track(activity, preAdConfig.withAction(AdEvent.START_REQUEST).build())
            AdStatisticTracker.track(
                activity,
                preAdConfig.withAction(AdChainEvent.CHECK_CACHE).setCacheCheckPosition(0).build()
            )
            // A cache hit is shown directly, with the load and bidding events tracked against this
            // config first.
            if (cachedAd != null) {
                cachedAd.setShowPlaceId(defaultPlaceId).setPosition(0)
                AdStatisticTracker.track(activity, cachedAd.buildWithAction(AdChainEvent.CHECK_CACHE_LEGAL).build())
                preAdConfig.reportOnce(activity, AdEvent.AD_LOADED, cachedAd)
                preAdConfig.reportOnceWithBlock(activity, AdEvent.BIDDING_SUCCESS) { event ->
                    cachedAd.buildWithAction(event).mergeMaxPrice(cachedAd.configPrice).build()
                }
                launchShow(activity, cachedAd, newRewardCallback(activity, cachedAd, onSuccess, onError))
            } else {
                // On a miss, a fresh load runs. If it yields nothing, loadAdOrFallback checks the
                // cache again.
                loadAd(activity, preAdConfig) { loadedAd ->
                    loadAdOrFallback(activity, preAdConfig, onSuccess, onError, loadedAd)
                }
            }
        }
    }

    private fun newRewardCallback(
        context: Context,
        config: PreloadedAd,
        onNext: () -> Unit,
        onFailed: (AdError2) -> Unit
    ): AdShowCallback {
        return object : AdShowCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                logd("${tag}_${config.displayPlaceId}") { "rewardCallback: onAdShow: adShowInfo = $adShowInfo" }
                // An empty subPlatform from the show info leaves the configured value in place.
                if (adShowInfo.subPlatform.isNotEmpty()) {
                    config.setSubPlatform(adShowInfo.subPlatform)
                }
            }

            override fun onAdShowError(adError: AdError2) {
                logd("${tag}_${config.displayPlaceId}") { "rewardCallback: onAdShowError: adError = $adError" }
                onFailed.invoke(adError)
            }

            override fun onRewardError(adError: AdError2) {
                logd("${tag}_${config.displayPlaceId}") { "rewardCallback: onRewardError: adError = $adError" }
                onFailed.invoke(adError)
            }

            override fun onAdDismissed() {
                logd("${tag}_${config.displayPlaceId}") { "rewardCallback: onAdDismissed: " }
                // Every dismissal tries to refill the cache for the next request.
                cacheAdIfNeeded(context)
            }

            /**
             * onNext fires only on reward. A dismissal without reward calls neither onNext nor
             * onFailed.
             */
            override fun onRewarded() {
                logd("${tag}_${config.displayPlaceId}") { "rewardCallback: onRewarded: " }
                onNext()
            }
        }
    }

    private fun loadAdOrFallback(
        activity: Activity,
        preAdConfig: PreAdConfig,
        onNext: () -> Unit,
        onFailed: (AdError2) -> Unit,
        parallelCache: PreloadedAd?
    ) {
        // A freshly loaded ad is used first. Otherwise the cache is checked at position 3, and an
        // empty result ends in noCachedAd.
        val cachedAd = parallelCache ?: getCachedAd(activity, preAdConfig, 3)
        if (cachedAd != null) {
            launchShow(activity, cachedAd, newRewardCallback(activity, cachedAd, onNext, onFailed))
        } else {
            onFailed(AdError2.factory.noCachedAd())
        }
    }

    fun getCachedAd(context: Context, preAdConfig: PreAdConfig, cacheCheckPosition: Int): PreloadedAd? {
        val loadPlaceId = preAdConfig.placeId
        logd("${tag}_$loadPlaceId") { "loadCache: " }
        // Offline or VIP users get null before the cache is touched or any request event is
        // tracked.
        if (!NetworkHelper.isNetworkAvailable()) {
            return null
        }
        if (canShowAd(context, preAdConfig)) {
            return null
        }
        val adCache = AdCacheHolder.rewardCache.get().pollCache()
        logd("${tag}_$loadPlaceId") { "loadCache: adCache = $adCache" }
        AdStatisticTracker.track(context, preAdConfig.withAction(AdEvent.START_REQUEST).build())
        AdStatisticTracker.track(
            context,
            preAdConfig.withAction(AdChainEvent.CHECK_CACHE).setCacheCheckPosition(cacheCheckPosition).build()
        )

        if (adCache != null) {
            adCache.setShowPlaceId(loadPlaceId).setPosition(cacheCheckPosition)
            AdStatisticTracker.track(context, adCache.buildWithAction(AdChainEvent.CHECK_CACHE_LEGAL).build())
            preAdConfig.reportOnce(context, AdEvent.AD_LOADED, adCache)
            preAdConfig.reportOnceWithBlock(context, AdEvent.BIDDING_SUCCESS) { event ->
                adCache.buildWithAction(event).mergeMaxPrice(adCache.configPrice).build()
            }
        } else {
            // An empty cache starts a background refill, but this call still returns null.
            cacheAdIfNeeded(context)
        }
        return adCache
    }

    fun canShowAd(context: Context, preAdConfig: PreAdConfig): Boolean {
        AdStatisticTracker.track(context, preAdConfig.withAction(AdEvent.SHOW_CHANCE).build())
        // SHOW_CHANCE is tracked on every call, including the skip checks made while caching.
        return VipStatus.isVipRenewable(context)
    }

    private const val CACHE_DEFAULT_PLACE_ID = 12
}
