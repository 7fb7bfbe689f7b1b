package ads

import android.app.Activity
import android.content.Context
import android.os.ConditionVariable
import ad.base.AdLoaderBase
import ad.base.AdRewardProvider
import ad.callback.AdLoadCallback
import ad.callback.AdShowCallback
import ad.event.AdCheckEvent
import ad.event.AdEventType
import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.PreAdConfig
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.AppStateChecker
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.app.util.ThreadUtil

object RewardAdManager : AdLoaderBase<AdRewardProvider, AdShowCallback>() {
    private const val TAG = "AdManagerOfReward"
    private const val PLACE_ID = 12

    override fun getTag(): String = TAG

    // Builds the tag "<tag>_<placeId>" and the message; nothing is written out.
    private fun adLog(placeId: Any, message: () -> String = { "" }) {
        val tag = "${getTag()}_$placeId"
        val text = message()
    }

    /**
     * Preload is not offered for this ad type and always fails right away.
     */
    override fun preload(context: Context, config: AdConfig, callback: AdLoadCallback) {
        callback.onAdFailedToLoad(AdError2.unsupported())
    }

    override fun loadSdk(
        context: Context,
        config: AdConfig,
        callback: AdLoadCallback
    ) {
        val factoryType = config.factoryType
        val factory = AdFactorySelector.getFactoryByType(factoryType)
        adLog(config.placeId) { "loadSdk: factory = $factory" }
        if (factory != null) {
            val provider = factory.getProvider()
            if (provider != null) {
                AdFactorySelector.ensureReadyOnMain(context, factory) {
                    adLog(config.placeId)
                    config.postOnMain {
                        provider.load(
                            context,
                            config,
                            RewardLoadCallback(config, callback)
                        )
                    }
                }
            } else {
                // A known factory with no provider fails as noInstance, while an unknown factory
                // type fails as unsupported.
                callback.onAdFailedToLoad(AdError2.noInstance())
            }
        } else {
            callback.onAdFailedToLoad(AdError2.unsupported())
        }
    }

    override fun show(
        activity: Activity,
        config: AdConfig,
        callback: AdShowCallback,
    ) {
        adLog(config.placeId)
        AdStatisticTracker.trackEvent(
            activity,
            config.statBuilder(AdEventType.START_SHOW).build()
        )
        // A new gate for each show, shared by that show's callback, so the click stat goes through
        // this show's gate only.
        val gate = RunOnceFlag()
        (config.provider as AdRewardProvider).show(
            activity,
            RewardShowCallback(config, callback, activity, gate)
        )
    }

    override fun notSupported(
        activity: Activity,
        config: AdConfig,
        callback: AdShowCallback
    ) {
        callback.onAdShowError(AdError2.unsupported())
    }

    fun prefetchCache(context: Context) {
        adLog(PLACE_ID)
        if (!NetworkHelper.isNetworkAvailable()) {
            return
        }
        if (AppStateChecker.isForeground(context)) {
            return
        }
        if (AdManagerOfSplash.isBlockedByConfig(context)) {
            return
        }
        if (!DataStore.isPrefetchEnabled()) {
            return
        }

        // getAndSet claims the prefetch atomically, so a call made while another prefetch runs
        // returns here. Every check above returns before the flag is touched, so a rejected call
        // never leaves it set.
        if (loading().getAndSet(true))
            return
        // cacheAds blocks once per slot, so it is kept off the calling thread.
        ThreadUtil.runOnBackground {
            cacheAds(PLACE_ID, context)
        }
    }

    /**
     * Forwards every show event to the caller and adds stats for show success, paid value and
     * click.
     */
    class RewardShowCallback(
        private val config: AdConfig,
        private val callback: AdShowCallback,
        private val activity: Activity,
        private val gate: RunOnceFlag
    ) : AdShowCallback {
        override fun onAdShow(adShowInfo: AdShowInfo) {
            adLog(config.placeId) { "showSdk: onAdShow: adShowInfo = $adShowInfo" }
            callback.onAdShow(adShowInfo)
            AdStatisticTracker.trackEvent(
                activity,
                config.statBuilder(AdEventType.SHOW_SUCCESS).build()
            )
        }

        override fun onAdPaid(adPaidInfo: AdPaidInfo) {
            adLog(config.placeId)
            callback.onAdPaid(adPaidInfo)
            AdStatisticTracker.trackEvent(
                activity,
                config.statBuilder(AdEventType.AD_PAID).withValue(adPaidInfo.value).build()
            )
        }

        override fun onAdShowError(adError: AdError2) {
            adLog(config.placeId) { "showSdk: onAdShowError: adError = $adError" }
            callback.onAdShowError(adError)
        }

        override fun onRewardError(adError: AdError2) {
            adLog(config.placeId) { "showSdk: onRewardError: adError = $adError" }
            callback.onRewardError(adError)
        }

        override fun onAdClick() {
            adLog(config.placeId)
            callback.onAdClick()
            // Every click reaches the caller, and the stat call is passed through the gate.
            gate.runOnce { trackClick(activity, config) }
        }

        override fun onAdDismissed() {
            adLog(config.placeId)
            callback.onAdDismissed()
        }

        override fun onRewarded() {
            adLog(config.placeId)
            callback.onRewarded()
        }

        private fun trackClick(activity: Activity, config: AdConfig) {
            AdStatisticTracker.trackEvent(
                activity,
                config.statBuilder(AdEventType.CLICK).build()
            )
        }
    }

    class RewardLoadCallback(
        private val config: AdConfig,
        private val callback: AdLoadCallback
    ) : AdLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo) {
            adLog(config.placeId) { "loadSdk: onAdLoaded: adInfo = $adInfo" }
            callback.onAdLoaded(adInfo)
        }

        override fun onAdFailedToLoad(adError: AdError2) {
            adLog(config.placeId) { "loadSdk: onAdFailedToLoad: adError = $adError" }
            callback.onAdFailedToLoad(adError)
        }

        override fun onLoadFinished() {
            adLog(config.placeId)
            callback.onLoadFinished()
        }
    }

    /**
     * Callback for ads shown from the cache path. After a dismissal it starts a prefetch to refill
     * the cache.
     */
    class RewardShowWrapper(
        private val preAdConfig: PreAdConfig,
        private val callback: AdShowCallback,
        private val context: Context
    ) : AdShowCallback {
        override fun onAdShow(adShowInfo: AdShowInfo) {
            adLog(preAdConfig.placeIdText) { "rewardCallback: onAdShow: adShowInfo = $adShowInfo" }
            callback.onAdShow(adShowInfo)
        }

        override fun onAdShowError(adError: AdError2) {
            adLog(preAdConfig.placeIdText) { "rewardCallback: onAdShowError: adError = $adError" }
            callback.onAdShowError(adError)
        }

        override fun onRewardError(adError: AdError2) {
            adLog(preAdConfig.placeIdText) { "rewardCallback: onRewardError: adError = $adError" }
            callback.onRewardError(adError)
        }

        override fun onAdDismissed() {
            adLog(preAdConfig.placeIdText)
            callback.onAdDismissed()
            // 关闭后自动预加载
            prefetchCache(context)
        }

        override fun onRewarded() {
            adLog(preAdConfig.placeIdText)
            callback.onRewarded()
        }
    }

    private fun wrapCallback(
        context: Context,
        preAdConfig: PreAdConfig,
        callback: AdShowCallback
    ): AdShowCallback {
        return RewardShowWrapper(
            preAdConfig,
            callback,
            context
        )
    }

    /**
     * Fills the free slots one fetch at a time. With 3 free slots, three fetches run in turn. With
     * 0, the loop is skipped and the loading flag is cleared at once.
     */
    private fun cacheAds(placeId: Int, context: Context) {
        val adCache = CacheHolder.getSmallCache()
        val availableSlots = adCache.availableSlots()
        adLog(placeId) { "cache: cacheCount = $availableSlots" }
        for (index in 0 until availableSlots) {
            // A fresh ConditionVariable each round, because one that is already open stays open
            // and would let the next block() return before its own fetch ends.
            val cacheOver = ConditionVariable()
            fetchParallel(
                context as Activity,
                PreAdConfig(placeId)
                    .setCache(true)
            ) {
                adLog(it.placeId) { "cache: fetchParallel over parallelAdBean = ${it.cacheObject}" }
                // Results that are not cacheable are dropped, but the gate below still opens so
                // the loop moves on.
                if (it.isCacheable) {
                    adCache.addCache(it)
                }
                cacheOver.open()
            }
            cacheOver.block()
        }
        // Clearing the flag here, after the last fetch, is what allows the next prefetchCache call
        // to proceed.
        loading().set(false)
    }

    /**
     * If any check fails, this returns without calling the callback.
     */
    private fun loadAdIfAllowed(
        activity: Activity,
        preAdConfig: PreAdConfig,
        callback: AdShowCallback
    ) {
        if (!NetworkHelper.isNetworkAvailable()) {
            return
        }
        if (AppStateChecker.isActivityInForeground(activity)) {
            return
        }
        if (AdManagerOfSplash.isBlockedByConfig(activity)) {
            return
        }

        fetchParallel(
            activity,
            preAdConfig
        ) { adConfig ->
            adLog(preAdConfig.placeIdText) { "loadAd: fetchParallel over adCacheObject = ${adConfig.cacheObject}" }

            // 真正调用广告加载
            loadAd(
                activity,
                adConfig,
                callback
            )
        }
    }

    fun loadCache(
        context: Context,
        callback: AdShowCallback,
    ) {
        if (!NetworkHelper.isNetworkAvailable()) {
            return
        }
        if (AppStateChecker.isForeground(context)) {
            return
        }
        if (AdManagerOfSplash.isBlockedByConfig(context)) {
            return
        }
        val adCache = CacheHolder.getSmallCache()
        val adCacheObject = adCache.takeFirstValid()
        adLog(PLACE_ID) { "loadCache: adCache = $adCacheObject" }
        val preAdConfig = PreAdConfig(PLACE_ID)
        AdStatisticTracker.trackEvent(
            context,
            preAdConfig.createStatBuilder(AdEventType.START_REQUEST).build()
        )
        // A time gap of 0 marks the cache check as immediate.
        AdStatisticTracker.trackEvent(
            context,
            preAdConfig.createStatBuilder(AdCheckEvent.CHECK_CACHE)
                .withTimeGap(0)
                .build()
        )
        if (adCacheObject != null) {
            // The cached object is tagged with this place and a zero delay, since it is shown now
            // instead of being fetched.
            adCacheObject.withPlaceId(PLACE_ID)
                .withDelay(0)
            AdStatisticTracker.trackEvent(
                context,
                adCacheObject.statBuilder(AdCheckEvent.CHECK_CACHE_LEGAL).build()
            )
            // No new bid is made, so bidding success is reported with the cached object's own stat
            // value.
            preAdConfig.consumeAction(AdEventType.BIDDING_SUCCESS) {
                adCacheObject.statBuilder(it)
                    .withValue(adCacheObject.statValue)
                    .build()
            }
            preAdConfig.reportAction(AdEventType.AD_LOADED, adCacheObject)
            loadAd(
                context as Activity,
                adCacheObject,
                wrapCallback(context, adCacheObject.preAdConfig, callback)
            )
        } else {
            // With no valid cache entry, the caller gets noCache at once and no live fetch is made
            // here. The prefetch only serves later calls.
            callback.onAdShowError(AdError2.noCache())
            prefetchCache(context)
        }
    }

    /**
     * Unlike loadCache, a cached ad is used with no network, foreground or config check. Those
     * checks apply only to the live fetch in loadAdIfAllowed.
     */
    fun loadCacheOrPull(
        activity: Activity,
        callback: AdShowCallback,
    ) {
        val adCache = CacheHolder.getSmallCache()
        val adCacheObject = adCache.takeFirstValid()
        adLog(PLACE_ID) { "loadCacheOrPull: adCache = $adCacheObject" }
        val preAdConfig = PreAdConfig(PLACE_ID)
        AdStatisticTracker.trackEvent(
            activity,
            preAdConfig.createStatBuilder(AdEventType.START_REQUEST).build()
        )
        AdStatisticTracker.trackEvent(
            activity,
            preAdConfig.createStatBuilder(AdCheckEvent.CHECK_CACHE)
                .withTimeGap(0)
                .build()
        )
        if (adCacheObject != null) {
            adCacheObject.withPlaceId(PLACE_ID)
                .withDelay(0)
            AdStatisticTracker.trackEvent(
                activity,
                adCacheObject.statBuilder(AdCheckEvent.CHECK_CACHE_LEGAL).build()
            )
            preAdConfig.consumeAction(AdEventType.BIDDING_SUCCESS) {
                adCacheObject.statBuilder(it)
                    .withValue(adCacheObject.statValue)
                    .build()
            }
            preAdConfig.reportAction(AdEventType.AD_LOADED, adCacheObject)
            loadAd(
                activity,
                adCacheObject,
                wrapCallback(activity, adCacheObject.preAdConfig, callback)
            )
        } else {
            // The wrapper's dismiss handler also starts a prefetch after a live fetch.
            loadAdIfAllowed(activity, preAdConfig, wrapCallback(activity, preAdConfig, callback))
        }
    }
}
