/*
 * Loads, shows and pre-caches banner ads, with statistics events reported along the way.
 * loadAndShow takes a ready config from the bidding cache, tags it with the place and container,
 * and passes it to show. showAd then wraps the caller's listener in a per-show listener that
 * records statistics and moves the released ad view into the container. preload starts a
 * background loop that fills free cache slots one fetch at a time, guarded by loadingFlag. The
 * listener that loadAndShow builds calls preload again after a show error or release, so each
 * shown banner refills the cache.
 */
package ads

import android.app.Activity
import android.content.Context
import android.os.ConditionVariable
import android.view.ViewGroup
import ad.event.AdAction
import ad.event.AdCheckEvent
import ad.event.AdEventType
import ad.listener.AdLoadCallback
import ad.listener.BannerListener
import ad.loader.AdLoader2
import ad.loader.AdLoaderBase
import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.AdStatisticInfo
import ad.stats.PreAdConfig
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.AppStateChecker
import com.galtenor.app.util.DeviceUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.app.util.OneShotGate
import com.galtenor.app.util.ThreadUtil
import com.galtenor.kxqp.util.resource.ViewUtil

object BannerAdManager : AdLoaderBase<AdLoader2, BannerListener>() {

    // Log tags and messages are built from this tag below, but never written out.
    private val TAG = "AdManagerOfBanner"

    override val tag: String get() = TAG

    /**
     * Reports an unsupported failure right away, without attempting a load.
     */
    override fun loadUnsupported(context: Context, config: AdConfig, callback: AdLoadCallback) {
        callback.onAdFailedToLoad(AdError2.unsupported())
    }

    /**
     * Reports a failure and stops if no factory matches config.type (unsupported) or the factory
     * has no loader (noLoader). Otherwise the load starts from the block passed to
     * ensureReadyOnMain, so it is tied to the factory being made ready.
     */
    override fun loadSdk(context: Context, config: AdConfig, callback: AdLoadCallback) {
        val factory = AdFactorySelector.getFactoryByType(config.type)
        StringBuilder().append(tag).append("_").append(config.placeId)
        StringBuilder().append("loadSdk: factory = ").append(factory)
        if (factory == null) {
            callback.onAdFailedToLoad(AdError2.unsupported())
            return
        }
        val loader = factory.loader
        if (loader == null) {
            callback.onAdFailedToLoad(AdError2.noLoader())
            return
        }
        AdFactorySelector.ensureReadyOnMain(context, factory) {
            startLoad(config, loader, context, callback)
        }
    }

    /**
     * A function value that builds a new forwarding AdLoadCallback for each load. Load start,
     * success and failure reach the caller's callback unchanged.
     */
    private val LoadCallback = fun(
        config: AdConfig,
        callback: AdLoadCallback,
    ) = object : AdLoadCallback {
        override fun onAdLoadStart() {
            StringBuilder().append(tag).append("_").append(config.placeId)
            callback.onAdLoadStart()
        }

        override fun onAdLoaded(adInfo: AdInfo) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("loadSdk: onAdLoaded: adInfo = ").append(adInfo)
            callback.onAdLoaded(adInfo)
        }

        override fun onAdFailedToLoad(adError: AdError2) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("loadSdk: onAdFailedToLoad: adError = ").append(adError)
            callback.onAdFailedToLoad(adError)
        }
    }

    /**
     * A function value that builds one listener per show. Each event goes to the caller's listener
     * first, and statistics are recorded afterwards. The gate belongs to this one show.
     */
    private val ShowCallback = fun(
        config: AdConfig,
        callback: BannerListener,
        activity: Activity,
        group: ViewGroup?,
        gate: OneShotGate,
    ) = object : BannerListener {

        override fun onAdShow(adShowInfo: AdShowInfo) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("showSdk: onAdShow: adShowInfo = ").append(adShowInfo)
            callback.onAdShow(adShowInfo)
            val showSuccess = config.createStatBuilder(AdEventType.SHOW_SUCCESS).build()
            AdStatisticTracker.trackEvent(activity, showSuccess)
        }

        override fun onAdPaid(adPaidInfo: AdPaidInfo) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("showSdk: onAdPaid: adPaidInfo = ").append(adPaidInfo)
            callback.onAdPaid(adPaidInfo)
            // The paid event records the revenue value from adPaidInfo. The other events here
            // carry no value.
            val adPaid = config.createStatBuilder(AdEventType.AD_PAID).value(adPaidInfo.value).build()
            AdStatisticTracker.trackEvent(activity, adPaid)
        }

        override fun onAdClick() {
            StringBuilder().append(tag).append("_").append(config.placeId)
            callback.onAdClick()
            // The caller gets every click. The CLICK statistic goes through the gate that showAd
            // creates fresh for this show.
            gate.tryRun {
                reportClick(activity, config)
            }
        }

        override fun onAdShowError(adError: AdError2) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("showSdk: onAdShowError: adError = ").append(adError)
            callback.onAdShowError(adError)
        }

        override fun onAdInfoRelease(viewGroup: ViewGroup) {
            StringBuilder().append(tag).append("_").append(config.placeId)
            StringBuilder().append("showSdk: onAdInfoRelease: viewGroup = ").append(viewGroup)
            callback.onAdInfoRelease(viewGroup)
            // The ad view is placed only if the device is not blocked, the activity is still valid
            // and a container was given. Otherwise the caller is notified and nothing is attached.
            if (!DeviceUtil.isBlocked(activity) && AppStateChecker.isActivityValid(activity) && group != null) {
                group.removeAllViews()
                // Detaching from the previous parent is required, because Android's addView throws
                // if the view still has a parent.
                val parent = viewGroup.parent
                (parent as? ViewGroup)?.removeView(viewGroup)
                group.addView(viewGroup)
                ViewUtil.refresh(group)
            }
        }

        private fun reportClick(activity: Activity, config: AdConfig) {
            val clickEvent = config.createStatBuilder(AdEventType.CLICK).build()
            AdStatisticTracker.trackEvent(activity, clickEvent)
        }
    }

    /**
     * Defers the load through config.post instead of running it inline.
     */
    private fun startLoad(config: AdConfig, loader: AdLoader2, context: Context, callback: AdLoadCallback) {
        StringBuilder().append(tag).append("_").append(config.placeId)
        config.post {
            loadWithFactory(loader, context, config, callback)
        }
    }

    private fun loadWithFactory(loader: AdLoader2, context: Context, config: AdConfig, callback: AdLoadCallback) {
        loader.load(context, config, LoadCallback(config, callback))
    }

    /**
     * Reports a show error at once for configs that cannot be shown.
     */
    override fun showUnsupported(activity: Activity, config: AdConfig, callback: BannerListener) {
        callback.onAdShowError(AdError2.unsupported())
    }

    /**
     * START_SHOW is recorded before the loader is asked to show. The container may be null, in
     * which case the released view is not attached. config.loader must be an AdLoader2, or the
     * cast throws.
     */
    override fun showAd(activity: Activity, config: AdConfig, callback: BannerListener) {
        val group = config.getContainer()
        StringBuilder().append(tag).append("_").append(config.placeId)
        val startShow = config.createStatBuilder(AdEventType.START_SHOW).build()
        AdStatisticTracker.trackEvent(activity, startShow)
        val gate = OneShotGate()
        val rawLoader = config.loader as AdLoader2
        rawLoader.show(activity, ShowCallback(config, callback, activity, group, gate))
    }

    /**
     * Overrides only show error and release. Other events fall back to the BannerListener
     * defaults, so the caller's onAdShow, onAdClick and onAdPaid are not called through this
     * wrapper. Both overridden events preload the place again.
     */
    private val BannerCallback = fun(
        preAdConfig: PreAdConfig,
        callback: BannerListener?,
        context: Context,
    ) = object : BannerListener {
        override fun onAdShowError(adError: AdError2) {
            StringBuilder().append(tag).append("_").append(preAdConfig.placeName)
            StringBuilder().append("bannerCallback: onAdShowError: adError = ").append(adError)
            callback?.onAdShowError(adError)
            preload(context, preAdConfig.placeId)
        }

        override fun onAdInfoRelease(viewGroup: ViewGroup) {
            StringBuilder().append(tag).append("_").append(preAdConfig.placeName)
            StringBuilder().append("bannerCallback: onAdInfoRelease: viewGroup = ").append(viewGroup)
            callback?.onAdInfoRelease(viewGroup)
            preload(context, preAdConfig.placeId)
        }
    }

    private fun createCallback(
        context: Context,
        preAdConfig: PreAdConfig,
        callback: BannerListener,
    ): BannerListener {
        return BannerCallback(preAdConfig, callback, context)
    }

    /**
     * Same as loadAndShow with a listener that ignores every event.
     */
    fun showInContainer(context: Context, placeId: Int, containerView: ViewGroup) {
        loadAndShow(context, placeId, containerView)
    }

    fun loadAndShow(
        context: Context,
        placeId: Int,
        containerView: ViewGroup,
        callback: BannerListener = object : BannerListener {},
    ) {
        // Offline, a background app, or a true canShowAd for this place all end the call silently,
        // with no callback.
        if (!NetworkHelper.isAvailable() || AppStateChecker.isAppBackground(context)) return
        if (AdManagerOfSplash.canShowAd(context, placeId)) return

        // Only the first valid cached config is used. Its absence is reported as a noCache error,
        // followed by a preload so a later call can succeed.
        val holder = CacheHolder.getBiddingCache()
        val adCache = holder.takeFirstValid()
        StringBuilder().append(tag).append("_").append(placeId)
        StringBuilder().append("loadCache: adCache = ").append(adCache)
        val preAdConfig = PreAdConfig(placeId)
        val startRequest = preAdConfig.createStatBuilder(AdEventType.START_REQUEST).build()
        AdStatisticTracker.trackEvent(context, startRequest)
        // The cache check is recorded at position 0, matching cacheCheckPosition(0) set on the
        // cached config below.
        val checkCache = preAdConfig.createStatBuilder(AdCheckEvent.CHECK_CACHE).position(0).build()
        AdStatisticTracker.trackEvent(context, checkCache)
        if (adCache == null) {
            callback.onAdShowError(AdError2.noCache())
            preload(context, placeId)
            return
        } else {
            // Re-targets the cached config to the requested place before any of its statistics are
            // built.
            adCache.loadPlaceId(placeId).cacheCheckPosition(0)
            val cacheLegal = adCache.createStatBuilder(AdCheckEvent.CHECK_CACHE_LEGAL).build()
            AdStatisticTracker.trackEvent(context, cacheLegal)
            // Records bidding success, with the cached config's platform as the value, then
            // AD_LOADED.
            preAdConfig.consumeAction(AdEventType.BIDDING_SUCCESS) { action ->
                buildBidding(adCache, action)
            }
            preAdConfig.reportAction(AdEventType.AD_LOADED, adCache)
            val withContainer = adCache.setContainer(containerView)
            val adConfig = withContainer
            val bannerCallback = createCallback(context, adCache.preAdConfig, callback)
            // context must be an Activity, or the cast throws.
            show(context as Activity, adConfig, bannerCallback)
            return
        }
    }

    /**
     * Runs on a background thread. The loop runs once per free slot, and block() stops it until
     * onCacheFetched opens the variable. For example, with 3 free slots, three fetches run one
     * after another, not in parallel. Clearing loadingFlag at the end lets the next preload start
     * a new run.
     */
    private fun cacheAds(placeId: Int, context: Context) {
        val cache = CacheHolder.getBiddingCache()
        val cacheCount = cache.availableSlots()
        StringBuilder().append(tag).append("_").append(placeId)
        StringBuilder().append("cache: cacheCount = ").append(cacheCount)
        repeat(cacheCount) {
            val variable = ConditionVariable()
            fetch(context as Activity, PreAdConfig(placeId).setCache(true)) {
                onCacheFetched(cache, variable, it)
            }
            variable.block()
        }
        loadingFlag().set(false)
    }

    /**
     * Adds the fetched config to the pool only when shouldCache allows it. It always opens the
     * variable, so the loop in cacheAds moves to the next slot whatever the outcome.
     */
    private fun onCacheFetched(cache: CachePool, variable: ConditionVariable, config: AdConfig) {
        StringBuilder().append(tag).append("_").append(config.placeId)
        StringBuilder().append("cache: fetchParallel over adCacheObject = ").append(config.getCacheObject())
        if (config.shouldCache()) {
            cache.addCache(config)
        }
        variable.open()
    }

    /**
     * Each check returns silently: no network, app in background, blocked by config, or preload
     * disabled.
     */
    fun preload(context: Context, placeId: Int) {
        StringBuilder().append(tag).append("_").append(placeId)
        val connected = NetworkHelper.isAvailable()
        if (!connected) return
        val appBackground = AppStateChecker.isAppBackground(context)
        if (appBackground) return
        val blocked = AdManagerOfSplash.isBlockedByConfig(context)
        if (blocked) return
        val enabled = DataStore.isPreloadEnabled()
        if (!enabled) return
        // getAndSet(true) claims the flag and checks it in one step, so at most one cacheAds run
        // is active. A call made while a run is active is dropped, together with its placeId.
        if (loadingFlag().getAndSet(true)) {
            return
        }
        ThreadUtil.runOnBackground {
            cacheAds(placeId, context)
        }
    }

    /**
     * Builds the statistic for the given action, with the cached config's platform as the value.
     */
    private fun buildBidding(adCache: AdConfig, action: AdAction): AdStatisticInfo {
        return adCache.createStatBuilder(action).value(adCache.platform).build()
    }
}
