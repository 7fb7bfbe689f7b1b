/*
 * Routes native icon ads through two loading paths and two showing paths. preloadAd resolves a
 * factory from the ad's own type, initializes it and loads with SdkLoadCallback. loadAd uses the
 * fixed API type and ApiLoadCallback. Either path fails the LoadCallback at once when there is no
 * factory or no native icon loader. Each show path tracks START_SHOW, then gives the stored loader
 * a wrapper callback that forwards every event and records show, paid and click statistics, while
 * load() drives a single place-9 request guarded by the shared ready flag.
 */
package ad.cache

import android.app.Activity
import android.content.Context
import ad.event.AdEvent
import ads.base.AdChannel
import ads.base.BaseAdLoader
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeIconAdResult
import app.ads.model.PreloadedAd
import app.util.text.delaySchedule
import ads.listener.LoadCallback
import callback.NativeAdCallback
import app.ads.model.PreAdConfig
import com.galtenor.kxqp.ads.util.AdManager
import app.meldara.VipPrefs
import com.galtenor.kxqp.util.RunOnceFlag
import kotlinx.coroutines.Job as CoroutineJob
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object NativeIconAdManager : AdChannel<BaseAdLoader, NativeAdCallback>() {
    private const val TAG = "AdManagerOfNativeIcon"
    override val channelName: String
        get() = TAG

    /**
     * True means no load() request is in flight. load() flips it to false with getAndSet, so two
     * concurrent calls cannot both start. It returns to true on no ad, a released icon, a show
     * error or release(); if a show does neither, it stays false until release() runs.
     */
    private val ready = AtomicBoolean(true)
    private var timeoutJob: CoroutineJob? = null

    /**
     * The factory comes from adInfo.adType. A missing factory, or one without a native icon loader,
     * fails the callback at once and loads nothing.
     */
    override fun preloadAd(context: Context, adInfo: PreloadedAd, callback: LoadCallback) {
        val factory = AdFactoryResolver.getFactoryByType(adInfo.adType)
        val tag = "${channelName}_${adInfo.displayPlaceId}"
        val message = "loadSdk: factory = $factory"
        val loader = factory?.createNativeIconLoader()
        // The factory check comes first, so a missing factory reports factoryNotFound even though
        // loader is also null then.
        when {
            factory == null -> callback.onAdFailedToLoad(AdError2.factoryNotFound())
            loader == null -> callback.onAdFailedToLoad(AdError2.adTypeNotSupported())
            else -> {
                // The load starts only inside initFactory's completion block, so nothing is
                // requested before the factory is initialized.
                AdFactoryResolver.initFactory(context, factory) {
                    loadSdkAd(adInfo, loader, context, callback)
                }
            }
        }
    }

    override fun loadAd(context: Context, adInfo: PreloadedAd, callback: LoadCallback) {
        // Unlike preloadAd, adInfo.adType is ignored here and the API factory is used without an
        // initFactory step.
        val factory = AdFactoryResolver.getFactoryByType(AdFactoryResolver.API_AD_TYPE)
        val tag = "${channelName}_${adInfo.displayPlaceId}"
        val message = "loadApi: factory = $factory"
        val loader = factory?.createNativeIconLoader()
        when {
            factory == null -> callback.onAdFailedToLoad(AdError2.factoryNotFound())
            loader == null -> callback.onAdFailedToLoad(AdError2.adTypeNotSupported())
            else -> loadApiAd(
                loader, context, adInfo, callback
            )
        }
    }

    private fun loadApiAd(
        ad: BaseAdLoader,
        context: Context,
        adInfo: PreloadedAd,
        callback: LoadCallback
    ) {
        // ApiLoadCallback relays each load event unchanged to callback; the load itself runs only
        // through adInfo.runIfIdle.
        adInfo.runIfIdle {
            ad.load(context, adInfo, ApiLoadCallback(adInfo, callback))
        }
    }

    private fun loadSdkAd(
        adInfo: PreloadedAd,
        ad: BaseAdLoader,
        context: Context,
        callback: LoadCallback
    ) {
        val tag = "${channelName}_${adInfo.displayPlaceId}"
        // Same runIfIdle guard as the API path, but events go through SdkLoadCallback.
        adInfo.runIfIdle {
            loadSdkAdWithConfig(ad, context, adInfo, callback)
        }
    }

    private fun loadSdkAdWithConfig(
        ad: BaseAdLoader,
        context: Context,
        adInfo: PreloadedAd,
        callback: LoadCallback
    ) {
        ad.load(context, adInfo, SdkLoadCallback(adInfo, callback))
    }

    override fun showInterstitial(activity: Activity, adInfo: PreloadedAd, callback: NativeAdCallback) {
        // Watchdog of 5000 ms: unless ApiShowCallback cancels this job through onAdShow or
        // onAdShowError first, onTimeout reports showTimeout to the caller.
        val timeout =
            delaySchedule(TimeUnit.SECONDS.toMillis(5L)) { onTimeout(callback) }
        AdStatisticTracker.track(activity, adInfo.buildWithAction(AdEvent.START_SHOW).build())
        // A fresh flag per show, so the CLICK statistic is tracked at most once for this show,
        // while every click still reaches the caller.
        val clickFlag = RunOnceFlag()
        // The stored ad is taken as a BaseAdLoader; this path pairs ApiShowCallback with the
        // timeout job.
        adInfo.baseAdAs<BaseAdLoader>().show(activity, ApiShowCallback(adInfo, callback, timeout, activity, clickFlag))
    }

    override fun showRewardAd(
        activity: Activity,
        adInfo: PreloadedAd,
        callback: NativeAdCallback
    ) {
        val tag = "${channelName}_${adInfo.displayPlaceId}"
        AdStatisticTracker.track(activity, adInfo.buildWithAction(AdEvent.START_SHOW).build())
        val clickFlag = RunOnceFlag()
        // No watchdog on this path: SdkShowCallback holds no job, so a show that never reports
        // back is not cut short.
        adInfo.baseAdAs<BaseAdLoader>().show(activity, SdkShowCallback(adInfo, callback, activity, clickFlag))
    }

    /**
     * Loads one native icon ad for the home grid (place 9) and hands it to [callback] once shown.
     * A load already running, a VIP user or the new-user shield start nothing.
     */
    @JvmStatic
    fun load(activity: Activity, callback: (List<NativeIconAdResult>) -> Unit) {
        // Both checks return before ready is touched, so a blocked or VIP call leaves the flag
        // open.
        if (VipPrefs.isVip(activity) || AdManager.isAdBlocked(activity, 9)) return
        if (!ready.getAndSet(false)) return
        // The show callback may get null, a config without a base ad, or one whose load state
        // holds no ad; each case reopens ready so a later call can retry.
        show(activity, PreAdConfig(9).markStartTime()) { config ->
            if (config == null || !config.hasBaseAd || !config.loadStateHolder.hasAd()) {
                ready.set(true)
                return@show
            }
            // Only onAdInfoRelease and onAdShowError reopen ready. A released icon reaches the
            // caller as a one-element list.
            launchShow(activity, config, object : NativeAdCallback {
                override fun onAdInfoRelease(iconAd: NativeIconAdResult) {
                    ready.set(true)
                    callback(listOf(iconAd))
                }

                override fun onAdShowError(adError: AdError2) {
                    ready.set(true)
                }
            })
        }
    }

    @JvmStatic
    fun release(context: Context) {
        // Reopens ready after clearing the job, letting load() start again even if an earlier show
        // never finished.
        timeoutJob?.cancel()
        timeoutJob = null
        ready.set(true)
    }

    private fun onTimeout(callback: NativeAdCallback) {
        // The error goes straight to the caller's callback, not through ApiShowCallback.
        callback.onAdShowError(AdError2.showTimeout())
    }

    /**
     * Wraps the caller's LoadCallback for loadAd and forwards each event unchanged; the held
     * adInfo only supplies the place id.
     */
    class ApiLoadCallback(
        private val adInfo: PreloadedAd,
        private val callback: LoadCallback
    ) : LoadCallback {

        override fun onAdLoaded(adInfo: AdInfo) {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            val message = "loadApi: onAdLoaded: adInfo = $adInfo"
            callback.onAdLoaded(adInfo)
        }

        override fun onAdFailedToLoad(error: AdError2) {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            val message = "loadApi: onAdFailedToLoad: adError = $error"
            callback.onAdFailedToLoad(error)
        }

        override fun onAdStartLoad() {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            callback.onAdStartLoad()
        }
    }

    /**
     * The same unchanged relay for the preloadAd path.
     */
    class SdkLoadCallback(
        private val adInfo: PreloadedAd,
        private val callback: LoadCallback
    ) : LoadCallback {

        override fun onAdLoaded(adInfo: AdInfo) {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            val message = "loadSdk: onAdLoaded: adInfo = $adInfo"
            callback.onAdLoaded(adInfo)
        }

        override fun onAdFailedToLoad(error: AdError2) {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            val message = "loadSdk: onAdFailedToLoad: adError = $error"
            callback.onAdFailedToLoad(error)
        }

        override fun onAdStartLoad() {
            val tag = "${TAG}_${this.adInfo.displayPlaceId}"
            callback.onAdStartLoad()
        }
    }

    /**
     * Show wrapper for showInterstitial: it forwards every event to callback, tracks SHOW_SUCCESS,
     * AD_PAID and CLICK, and stops the watchdog job on show or error.
     */
    class ApiShowCallback(
        private val adInfo: PreloadedAd,
        private val callback: NativeAdCallback,
        private val job: CoroutineJob,
        private val activity: Activity,
        private val clickFlag: RunOnceFlag
    ) : NativeAdCallback {

        override fun onAdShow(show: AdShowInfo) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showApi: onAdShow: adShowInfo = $show"
            // The watchdog is cancelled before forwarding, so onTimeout does not follow a reported
            // show.
            job.cancel()
            callback.onAdShow(show)
            // The caller is notified before SHOW_SUCCESS is tracked.
            AdStatisticTracker.track(
                activity,
                adInfo.buildWithAction(AdEvent.SHOW_SUCCESS).build()
            )
        }

        override fun onAdPaid(pay: AdRevenue) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showApi: onAdPaid: adPaidInfo = $pay"
            callback.onAdPaid(pay)
            // The AD_PAID event carries pay.revenue merged through mergeMaxPrice.
            AdStatisticTracker.track(
                activity,
                adInfo.buildWithAction(AdEvent.AD_PAID)
                    .mergeMaxPrice(pay.revenue)
                    .build()
            )
        }

        override fun onAdInfoRelease(iconAd: NativeIconAdResult) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showApi: onAdInfoRelease: iconAd = $iconAd"
            callback.onAdInfoRelease(iconAd)
        }

        override fun onAdShowError(error: AdError2) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showApi: onAdShowError: adError = $error"
            // An error also stops the watchdog, so the caller gets this error rather than a later
            // showTimeout.
            job.cancel()
            callback.onAdShowError(error)
        }

        override fun onAdClick() {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            callback.onAdClick()
            // callback.onAdClick runs on every click; runOnce gates only the CLICK tracking.
            clickFlag.runOnce {
                AdStatisticTracker.track(activity, adInfo.buildWithAction(AdEvent.CLICK).build())
            }
        }
    }

    /**
     * Show wrapper for showRewardAd: like ApiShowCallback but without a timeout job, and it
     * records the shown sub-platform.
     */
    class SdkShowCallback(
        private val adInfo: PreloadedAd,
        private val callback: NativeAdCallback,
        private val activity: Activity,
        private val clickFlag: RunOnceFlag
    ) : NativeAdCallback {

        override fun onAdShow(show: AdShowInfo) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showSdk: onAdShow: adShowInfo = $show"
            val platform = show.subPlatform
            // An empty subPlatform leaves whatever adInfo already holds. A non-empty one is stored
            // before SHOW_SUCCESS is built, so that event can carry it.
            if (platform.isNotEmpty()) {
                adInfo.setSubPlatform(platform)
            }
            callback.onAdShow(show)
            AdStatisticTracker.track(
                activity,
                adInfo.buildWithAction(AdEvent.SHOW_SUCCESS).build()
            )
        }

        override fun onAdPaid(pay: AdRevenue) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showSdk: onAdPaid: onAdPaid = $pay"
            callback.onAdPaid(pay)
            AdStatisticTracker.track(
                activity,
                adInfo.buildWithAction(AdEvent.AD_PAID)
                    .mergeMaxPrice(pay.revenue)
                    .build()
            )
        }

        override fun onAdInfoRelease(iconAd: NativeIconAdResult) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showSdk: onAdInfoRelease: iconAd = $iconAd"
            callback.onAdInfoRelease(iconAd)
        }

        override fun onAdShowError(error: AdError2) {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            val message = "showSdk: onAdShowError: adError = $error"
            // This path has no job to cancel, so the error is only forwarded.
            callback.onAdShowError(error)
        }

        override fun onAdClick() {
            val tag = "${TAG}_${adInfo.displayPlaceId}"
            callback.onAdClick()
            clickFlag.runOnce {
                AdStatisticTracker.track(activity, adInfo.buildWithAction(AdEvent.CLICK).build())
            }
        }
    }
}
