/*
 * Fills the place-5 native banner with ads, and loads and shows native ads for that channel. A
 * pass starts in loadNativeAd, which checks the network, the activity and the hold-back, then
 * takes the shared fetchAllowed gate and requests one ad per banner slot through fetchParallel and
 * launchShow. The first rendered ad replaces the banner's content and later ones are appended.
 * When every slot in the pass has reported an outcome, scheduleFetch arms a delayed job that
 * reopens the gate and starts the next pass if the window is still visible, while resetState
 * cancels that job and reopens the gate.
 */
package ad.cache

import android.app.Activity
import android.content.Context
import android.view.View
import ads.base.AdChannel
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.RunOnceFlag
import app.util.text.delaySchedule
import app.util.text.launchInScope
import ad.event.AdEvent
import kotlinx.coroutines.Job
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreAdConfig
import app.ads.model.PreloadedAd
import app.prefs.SpManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A singleton, so timeoutJob and fetchAllowed are shared by every activity and banner that uses
 * it.
 */
object NativeAdLoader : AdChannel<BaseAdLoader, NativeAdCallback>() {

    private const val TAG = "AdManagerOfNative"

    /**
     * Holds the pending delayed refetch armed by scheduleFetch; the show timeout in
     * showInterstitial is a separate local variable with the same name.
     */
    private var timeoutJob: Job? = null

    /**
     * Gate for starting a pass: loadNativeAd flips it to false with getAndSet, and only
     * fetchIfVisible or resetState set it back to true, so calls made while a pass is running or
     * waiting return right after the frequency-check event.
     */
    private var fetchAllowed: AtomicBoolean = AtomicBoolean(true)

    override val channelName: String
        get() = TAG

    @JvmStatic
    fun resetState(context: Context) {
        // Cancelling before clearing stops a queued refetch from later reopening the gate and
        // loading into a banner that is gone.
        timeoutJob?.cancel()
        timeoutJob = null
        fetchAllowed.set(true)
    }

    @JvmStatic
    fun fetchNative(activity: Activity, nativeBanner: NativeBanner) {
        loadNativeAd(activity, nativeBanner)
    }

    /** The home's names: its native banner (place 5) is filled when shown and reset when it goes. */
    fun attach(activity: Activity, nativeBanner: NativeBanner) = fetchNative(activity, nativeBanner)

    fun release(context: Context) = resetState(context)

    /**
     * Turns the five-second show timeout into a show error on the caller's callback.
     */
    private fun onTimeout(callback: NativeAdCallback) {
        callback.onAdShowError(AdError2.timeoutError())
    }

    private fun scheduleFetch(activity: Activity, nativeBanner: NativeBanner) {
        // Cancelling first keeps at most one pending refetch, so a pass that completes while
        // another timer waits replaces that timer instead of adding a second one.
        timeoutJob?.cancel()
        val delaySec = AdManager.getFetchDelay(activity, 5)
        // The delay comes back in seconds and is converted, e.g. a value of 30 waits 30000 ms
        // before fetchIfVisible runs.
        timeoutJob = delaySchedule(TimeUnit.SECONDS.toMillis(delaySec.toLong())) {
            fetchIfVisible(activity, nativeBanner)
        }
    }

    private fun fetchIfVisible(activity: Activity, banner: NativeBanner) {
        // The gate reopens even when the window is hidden, so a later direct call to loadNativeAd
        // can still start a pass.
        fetchAllowed.set(true)
        val visible = activity.window.decorView.visibility == View.VISIBLE
        if (visible) {
            loadNativeAd(activity, banner)
        }
    }

    @JvmStatic
    fun loadNativeAd(activity: Activity, nativeBanner: NativeBanner) {
        launchInScope {
            // Runs inside launchInScope, and each early return here comes before the gate is
            // touched, so these checks never use up a fetch turn.
            if (!NetworkHelper.isNetworkConnected() || CommonUtil.isActivityDestroyed(activity)) return@launchInScope
            if (AdManagerOfSplash.isPlaceHeldBack(activity, 5)) return@launchInScope
            val bannerCount = NativeBanner.getMaxItemCount(activity)
            if (bannerCount <= 0) return@launchInScope
            val config = PreAdConfig(5).markStartTime()
            AdStatisticTracker.track(activity, config.withAction(AdEvent.FREQUENCY_CHECK).build())
            // 频控：上一轮拉取结束并等待间隔后才允许再次fetch
            if (!fetchAllowed.getAndSet(false)) return@launchInScope
            AdStatisticTracker.track(activity, config.withAction(AdEvent.FREQUENCY_SUCCESS).build())
            AdStatisticTracker.track(activity, config.withAction(AdEvent.CONFIG_LEGAL).build())
            // firstBanner and finished are locals of this pass captured by the callbacks below, so
            // each pass counts its own outcomes and starts by replacing the banner's content.
            var index = 1
            var firstBanner = true
            val total = bannerCount
            // finished counts slots that ended with the activity gone, a rendered ad or a show
            // error; only when it equals total, e.g. the third outcome of three, is the next pass
            // scheduled.
            var finished = 0

            fun fetchOne(index: Int) {
                fetchParallel(activity, config, index, 1) { adConfig ->
                    // 再次检查 activity 有效
                    if (!CommonUtil.isActivityAlive(activity)) {
                        finished++
                        if (finished == total) {
                            scheduleFetch(activity, nativeBanner)
                        }
                        return@fetchParallel
                    }
                    // 在 show 回调里 addOrUpdateBanner
                    val nativeCallback = object : NativeAdCallback {
                        override fun onAdInfoRelease(nativeBannerInfo: NativeAdRenderer) {
                            // A destroyed activity returns here before the item is added and
                            // before finished is counted.
                            if (CommonUtil.isActivityDestroyed(activity)) return
                            if (firstBanner) {
                                firstBanner = false
                                nativeBanner.showItem(nativeBannerInfo)
                            } else {
                                nativeBanner.appendItem(nativeBannerInfo)
                            }

                            finished++
                            if (finished == total) {
                                scheduleFetch(activity, nativeBanner)
                            }
                        }

                        override fun onAdShowError(adError: AdError2) {
                            finished++
                            if (finished == total) {
                                scheduleFetch(activity, nativeBanner)
                            }
                        }
                    }
                    launchShow(activity, adConfig, nativeCallback)
                }
            }

            // Slots are requested one after another without waiting, so their outcomes can arrive
            // in any order; indexes run from 1 to bannerCount.
            while (index <= bannerCount) {
                AdStatisticTracker.track(activity, config.withAction(AdEvent.START_REQUEST).build())
                fetchOne(index)
                index++
            }
            // 记录最后一次 fetch 时间
            SpManager.putSpLong(activity, "adSwitcherTime", "native_last_time", System.currentTimeMillis())
        }
    }

    /**
     * Asks the base show for a preloaded ad and retries while it is not in loaded state:
     * requestCount 1 and 2 retry, and at 3 the unloaded ad is passed on anyway, so callback runs
     * at most once per slot after at most three show calls. A null result or an already destroyed
     * activity ends the chain without calling callback.
     */
    private fun fetchParallel(
        activity: Activity, preAdConfig: PreAdConfig, index: Int,
        requestCount: Int, callback: (PreloadedAd) -> Unit
    ) {
        // activity 无效就跳过
        if (CommonUtil.isActivityDestroyed(activity)) return
        val configCallback = { requestConfig: PreloadedAd ->
            // 未加载成功时最多请求 3 次
            if (requestConfig.loadStateHolder.isLoadedState()) {
                callback(requestConfig)
            } else if (requestCount < 3) {
                fetchParallel(activity, preAdConfig, index, requestCount + 1, callback)
            } else {
                callback(requestConfig)
            }
        }
        show(activity, preAdConfig) { it?.let(configCallback) }
    }

    /**
     * Always looks up the API-type factory whatever config.adType says, and reports
     * factoryNotFound or loaderNotFound to callback when either is missing; the load itself only
     * runs inside config.runIfIdle.
     */
    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        val factory = AdFactoryResolver.getFactoryByType(AdFactoryResolver.API_AD_TYPE)
        if (factory != null) {
            val loader = factory.createNativeLoader()
            if (loader != null) {
                config.runIfIdle {
                    loadApiWithFactory(loader, context, config, callback)
                }
            } else {
                callback.onAdFailedToLoad(AdError2.loaderNotFound())
            }
        } else {
            callback.onAdFailedToLoad(AdError2.factoryNotFound())
        }
    }

    /**
     * Unlike loadAd, picks the factory by config.adType and initializes it before loading through
     * loadSdkAfterInit, with the same failure reports when the factory or loader is missing.
     */
    override fun preloadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        val factory = AdFactoryResolver.getFactoryByType(config.adType)
        if (factory != null) {
            val loader = factory.createNativeLoader()
            if (loader != null) {
                AdFactoryResolver.initFactory(context, factory) {
                    loadSdkAfterInit(config, loader, context, callback)
                }
            } else {
                callback.onAdFailedToLoad(AdError2.loaderNotFound())
            }
        } else {
            callback.onAdFailedToLoad(AdError2.factoryNotFound())
        }
    }

    private fun loadApiWithFactory(
        loader: BaseAdLoader,
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback
    ) {
        // Forwards each of the three load events to the caller unchanged.
        loader.load(context, config, object : LoadCallback {
            override fun onAdLoaded(adInfo: AdInfo) {
                callback.onAdLoaded(adInfo)
            }

            override fun onAdFailedToLoad(adError: AdError2) {
                callback.onAdFailedToLoad(adError)
            }

            override fun onAdStartLoad() {
                callback.onAdStartLoad()
            }
        })
    }

    private fun loadSdkAfterInit(
        config: PreloadedAd, loader: BaseAdLoader,
        context: Context, callback: LoadCallback
    ) {
        config.runIfIdle {
            loadSdkWithFactory(loader, context, config, callback)
        }
    }

    private fun loadSdkWithFactory(
        loader: BaseAdLoader,
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback
    ) {
        // Same pass-through as loadApiWithFactory, used on the preload path.
        loader.load(context, config, object : LoadCallback {
            override fun onAdLoaded(adInfo: AdInfo) {
                callback.onAdLoaded(adInfo)
            }

            override fun onAdFailedToLoad(adError: AdError2) {
                callback.onAdFailedToLoad(adError)
            }

            override fun onAdStartLoad() {
                callback.onAdStartLoad()
            }
        })
    }

    override fun showInterstitial(activity: Activity, config: PreloadedAd, callback: NativeAdCallback) {
        // If neither onAdShow nor onAdShowError arrives within 5 seconds, the caller gets a
        // timeout error through onTimeout; both of those callbacks cancel this job.
        val timeoutJob = delaySchedule(TimeUnit.SECONDS.toMillis(5L)) { onTimeout(callback) }
        AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.START_SHOW).build())
        // One flag per show call: click tracking goes through flag.runOnce, while every click is
        // still forwarded to callback.
        val flag = RunOnceFlag()
        val adCallback = object : NativeAdCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                timeoutJob.cancel()
                callback.onAdShow(adShowInfo)
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.SHOW_SUCCESS).build())
            }

            override fun onAdPaid(adPaidInfo: AdRevenue) {
                callback.onAdPaid(adPaidInfo)
                // The AD_PAID event carries the reported revenue, merged in through mergeMaxPrice.
                AdStatisticTracker.track(
                    activity, config.buildWithAction(AdEvent.AD_PAID)
                        .mergeMaxPrice(adPaidInfo.revenue).build()
                )
            }

            // Passes the renderer on without tracking; on the banner path this is the callback
            // that adds or appends the item.
            override fun onAdInfoRelease(nativeBannerInfo: NativeAdRenderer) {
                callback.onAdInfoRelease(nativeBannerInfo)
            }

            override fun onAdShowError(adError: AdError2) {
                timeoutJob.cancel()
                callback.onAdShowError(adError)
            }

            override fun onAdClick() {
                callback.onAdClick()
                flag.runOnce { recordClick(activity, config) }
            }

            private fun recordClick(activity: Activity, config: PreloadedAd) {
                AdStatisticTracker.track(
                    activity,
                    config.buildWithAction(AdEvent.CLICK).build()
                )
            }
        }
        // The preloaded ad is taken as a BaseAdLoader and shown with the wrapping callback, so
        // tracking happens around the caller's own callbacks.
        config.baseAdAs<BaseAdLoader>().show(activity, adCallback)
    }

    /**
     * Does the same tracking as showInterstitial, but arms no show timeout, so only the ad itself
     * can end the wait with onAdShow or onAdShowError.
     */
    override fun showRewardAd(activity: Activity, config: PreloadedAd, callback: NativeAdCallback) {
        AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.START_SHOW).build())
        val flag = RunOnceFlag()
        val adCallback = object : NativeAdCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                // A non-empty subPlatform is written into config before SHOW_SUCCESS is built from
                // config; an empty one leaves config as it was.
                adShowInfo.subPlatform.takeIf {
                    it.isNotEmpty()
                }?.let { subPlatform ->
                    config.setSubPlatform(subPlatform)
                }
                callback.onAdShow(adShowInfo)
                AdStatisticTracker.track(activity, config.buildWithAction(AdEvent.SHOW_SUCCESS).build())
            }

            override fun onAdPaid(adPaidInfo: AdRevenue) {
                callback.onAdPaid(adPaidInfo)
                AdStatisticTracker.track(
                    activity, config.buildWithAction(AdEvent.AD_PAID)
                        .mergeMaxPrice(adPaidInfo.revenue).build()
                )
            }

            override fun onAdInfoRelease(nativeBannerInfo: NativeAdRenderer) {
                callback.onAdInfoRelease(nativeBannerInfo)
            }

            override fun onAdShowError(adError: AdError2) {
                callback.onAdShowError(adError)
            }

            override fun onAdClick() {
                callback.onAdClick()
                // As in showInterstitial, the caller sees every click, while the CLICK event goes
                // through this show call's own flag.
                flag.runOnce { recordClick(activity, config) }
            }

            private fun recordClick(activity: Activity, config: PreloadedAd) {
                AdStatisticTracker.track(
                    activity,
                    config.buildWithAction(AdEvent.CLICK).build()
                )
            }
        }
        config.baseAdAs<BaseAdLoader>().show(activity, adCallback)
    }

}
