/*
 * Runs banner ads as an AdChannel. preload fills a shared banner cache on a background thread, one
 * ad at a time, and a busy flag lets only one fill run at once. showCachedAd takes a cached ad,
 * reports request and cache-check statistics, and starts the show with a callback that preloads
 * again once the banner is released or fails to show. showRewardAd does the actual display: it
 * passes the banner adapter a wrapper that reports show, revenue and click statistics and moves
 * the released view into the host container. loadAd and showInterstitial just report unsupported.
 */
package ad.cache

import android.app.Activity
import android.content.Context
import android.os.ConditionVariable
import android.view.ViewGroup
import adlistener.AdListener2
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.AdStatisticBean
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import app.util.text.visible
import ads.base.AdChannel
import ads.base.BannerAdapter
import ad.event.AdAction
import ad.event.AdChainEvent
import ad.event.AdEvent
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.VipStatus
import app.meldara.VipPrefs

object BannerAdManager : AdChannel<BannerAdapter, AdListener2>() {

    /**
     * Forwards every load event to the wrapped callback unchanged.
     */
    class BannerLoadCallback(
        private val config: PreloadedAd,
        private val callback: LoadCallback
    ) : LoadCallback {
        override fun onAdLoaded(adInfo: AdInfo) {
            callback.onAdLoaded(adInfo)
        }

        override fun onAdFailedToLoad(adError: AdError2) {
            callback.onAdFailedToLoad(adError)
        }

        override fun onAdStartLoad() {
            callback.onAdStartLoad()
        }

    }

    class BannerShowCallbackWrapper(
        private val config: PreloadedAd,
        private val callback: AdListener2,
        private val activity: Activity,
        private val container: ViewGroup?,
        private val clickTracker: RunOnceFlag
    ) :
        AdListener2 {
        override fun onAdShow(adShowInfo: AdShowInfo) {
            val platform = adShowInfo.subPlatform
            // A blank sub-platform is skipped so that it does not overwrite a value already stored
            // in the config.
            if (platform.isNotEmpty()) {
                config.setSubPlatform(platform)
            }
            callback.onAdShow(adShowInfo)
            AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.SHOW_SUCCESS).build())
        }

        /**
         * The paid revenue is attached as the statistic's value.
         */
        override fun onAdPaid(adPaidInfo: AdRevenue) {
            callback.onAdPaid(adPaidInfo)
            AdStatisticTracker.track(
                activity,
                config.buildWithAction(AdEvent.AD_PAID).setValue(adPaidInfo.revenue).build()
            )
        }

        override fun onAdInfoRelease(viewGroup: ViewGroup) {
            callback.onAdInfoRelease(viewGroup)
            // The delegate has already been told, but the view is not moved if VIP has expired or
            // the activity is gone.
            if (VipStatus.isVipExpired(activity) || !CommonUtil.isActivityAlive(activity)) {
                return
            }
            // move the released banner view into the host container
            container?.let {
                // The container is cleared first, and the view is detached from its current
                // parent, because Android's addView throws when the child already has a parent.
                it.removeAllViews()
                (viewGroup.parent as? ViewGroup)?.removeView(viewGroup)
                it.addView(viewGroup)
                it.visible()
            }
        }

        override fun onAdShowError(adError: AdError2) {
            callback.onAdShowError(adError)
        }

        override fun onAdClick() {
            callback.onAdClick()
            // One flag is created per showRewardAd call, so the delegate hears every click but the
            // click statistic is sent once per show.
            clickTracker.runOnce {
                reportClick(activity, config)
            }
        }

        private fun reportClick(activity: Activity, config: PreloadedAd) {
            AdStatisticTracker.track(
                activity,
                config.buildWithAction(AdEvent.CLICK).build()
            )
        }
    }

    /**
     * Overrides only release and show error, preloading after each so the cache refills once a
     * banner leaves the screen or fails.
     */
    class BannerShowCallback(
        private val preAdConfig: PreAdConfig,
        private val callback: AdListener2?,
        private val context: Context
    ) : AdListener2 {
        override fun onAdInfoRelease(viewGroup: ViewGroup) {
            callback?.onAdInfoRelease(viewGroup)
            preload(context, preAdConfig.placeId)
        }

        override fun onAdShowError(adError: AdError2) {
            callback?.onAdShowError(adError)
            preload(context, preAdConfig.placeId)
        }
    }

    override val channelName: String
        get() = TAG

    /**
     * Banners are loaded through preloadAd instead, so a direct load always fails.
     */
    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        callback.onAdFailedToLoad(AdError2.factory.unsupported())
    }


    override fun showRewardAd(activity: Activity, config: PreloadedAd, callback: AdListener2) {
        // The container is taken before showing, so the wrapper can place the banner when the
        // adapter releases its view.
        val container = config.takeContainerView()
        AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.START_SHOW).build())
        val flag = RunOnceFlag()
        val bannerAdapter = config.baseAdAs<BannerAdapter>()
        bannerAdapter.showBanner(
            activity, BannerShowCallbackWrapper(
                config = config,
                callback = callback,
                activity = activity,
                container = container,
                clickTracker = flag
            )
        )
    }

    override fun showInterstitial(activity: Activity, config: PreloadedAd, callback: AdListener2) {
        callback.onAdShowError(AdError2.factory.unsupported())
    }


    private fun createBannerCallback(
        context: Context,
        preAdConfig: PreAdConfig,
        callback: AdListener2?
    ): AdListener2 {
        return BannerShowCallback(preAdConfig, callback, context)
    }

    /**
     * Runs on an AsyncExecutor thread. The number of loads is read once from the cache's remaining
     * capacity, so a full cache skips the loop and just clears the busy flag.
     */
    private fun fillCache(placeId: Int, context: Context) {
        val holder = AdCacheHolder.getBannerCache()
        val expectedCount = holder.remainingCapacity()

        // The lock opens for every result, null included, so block() can return. Only configs that
        // carry a base ad are cached.
        fun fetchCacheAd(lock: ConditionVariable, adConfig: PreloadedAd?) {
            if (adConfig != null && adConfig.hasBaseAd) {
                holder.addCache(adConfig)
            }
            lock.open()
        }

        // load one ad at a time, waiting for each load to finish
        repeat(expectedCount) {
            // A new ConditionVariable is needed on each pass: once opened it stays open, so a
            // reused one would no longer make the next block() wait.
            val lock = ConditionVariable()
            show(
                context,
                PreAdConfig(placeId)
                    .setCache(true)
                    .markStartTime()
            ) { fetchCacheAd(lock, it) }
            // Waits with no timeout until fetchCacheAd opens the lock, which keeps the loads one
            // after another.
            lock.block()
        }
        // Clears the flag set in preload, which lets the next fill start.
        getBusy().set(false)
    }

    /**
     * Uses the default listener, an empty AdListener2 object.
     */
    fun showInContainer(context: Context, placeId: Int, containerView: ViewGroup) {
        showCachedAd(context, placeId, containerView)
    }

    fun showCachedAd(
        context: Context,
        placeId: Int,
        containerView: ViewGroup,
        callback: AdListener2 = object : AdListener2 {}
    ) {
        // These guards return without calling the callback, so the caller gets no error when a
        // show is blocked or limited.
        if (AdManager.isAdBlocked(context, placeId)) {
            return
        }

        if (!NetworkHelper.isNetworkAvailable() || VipPrefs.isVip(context) ||
            AdLimitChecker.isShowLimited(context, placeId)
        ) {
            return
        }

        fun buildBiddingStat(config: PreloadedAd, action: AdAction): AdStatisticBean {
            return config.buildWithAction(action).setValue(config.configPrice).build()
        }

        // Takes the next cached ad, or null when the cache is empty.
        val adCache = AdCacheHolder.getBannerCache()
            .pollCache()
        val preAdConfig = PreAdConfig(placeId)
        // START_REQUEST and the cache check at position 0 are reported on every request, whether
        // the cache hits or misses.
        AdStatisticTracker.track(context, preAdConfig.withAction(AdEvent.START_REQUEST).build())
        AdStatisticTracker.track(
            context,
            preAdConfig.withAction(AdChainEvent.CHECK_CACHE).setCacheCheckPosition(0).build()
        )
        if (adCache != null) {
            // The cached ad is tagged with the requesting place id, which may differ from the
            // place it was preloaded for.
            adCache.setShowPlaceId(placeId).setPosition(0)
            AdStatisticTracker.track(context, adCache.buildWithAction(AdChainEvent.CHECK_CACHE_LEGAL).build())
            preAdConfig.reportOnce(context, AdEvent.AD_LOADED, adCache)
            preAdConfig.reportOnceWithBlock(context, AdEvent.BIDDING_SUCCESS) {
                buildBiddingStat(adCache, it)
            }
            val bannerContainer = adCache.setContainerView(containerView)
            // This path requires context to be an Activity, because of the cast.
            launchShow(
                context as Activity, bannerContainer,
                createBannerCallback(
                    context,
                    adCache.getPreAdConfig(),
                    callback
                )
            )
        } else {
            // On a miss, the caller gets noCachedAd and a refill is started for this place.
            callback.onAdShowError(AdError2.factory.noCachedAd())
            preload(context, placeId)
        }
    }

    private fun startLoadSdk(
        config: PreloadedAd,
        adapter: BannerAdapter,
        context: Context,
        callback: LoadCallback
    ) {
        // The load starts only if the config is idle.
        config.runIfIdle {
            loadFromFactory(adapter, context, config, callback)
        }
    }

    private fun loadFromFactory(
        adapter: BannerAdapter,
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback
    ) {
        adapter.loadBanner(
            context, config,
            BannerLoadCallback(config, callback)
        )
    }

    /**
     * The two failures return different errors: no factory for the ad type gives unsupported, and
     * a factory with no banner adapter gives adTypeNotSupported. The SDK is initialized before the
     * load starts.
     */
    override fun preloadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        val factory = AdFactoryResolver.getFactoryByType(config.adType)
        if (factory == null) {
            callback.onAdFailedToLoad(AdError2.factory.unsupported())
            return
        }
        val adapter = factory.createBannerAdapter()
        if (adapter == null) {
            callback.onAdFailedToLoad(AdError2.adTypeNotSupported())
            return
        }
        AdFactoryResolver.initSdk(context, factory) {
            startLoadSdk(config, adapter, context, callback)
        }
    }

    fun preload(context: Context, placeId: Int) {
        if (AdManager.isAdBlocked(context, placeId)) {
            return
        }
        if (NetworkHelper.isNetworkAvailable() && !VipPrefs.isVip(context) &&
            !AdLimitChecker.isCacheLimited(context) && DataStore.isBannerCacheEnabled()
        ) {
            // getAndSet checks and claims the busy flag in one atomic step, so a second preload
            // returns while a fill is running. fillCache clears the flag when it ends.
            if (getBusy().getAndSet(true)) {
                return
            }
            AsyncExecutor.execute { fillCache(placeId, context) }
        }
    }

    private val TAG = "AdManagerOfBanner"
}
