/*
 * Loads native feed ads into a NativeBanner, one request per position, and routes show and load
 * calls through ad factories and loaders. fetchNative first passes a request gate. For each
 * position it then goes through fetchConfig and fetchParallel, using a FallbackFetchCallback that
 * retries up to three attempts before passing the outcome to a shared NativeFetchCallback. Once
 * every position has answered, a timer reopens the gate and fetches again if the window is still
 * visible. The gate and the single pending timer are the shared state, and reset cancels the timer
 * and reopens the gate.
 */
package ads

import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdMediaHolder
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.PreAdConfig
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import callbacks.AdDisplayCallback
import callbacks.AdLoadCallback
import com.galtenor.kxqp.ads.util.AdManager
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.app.util.ActivityUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.app.util.OneShotGate
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import loader.AdLoaderBase
import loader.BaseAdLoader
import prefs.PrefsUtil
import scheduler.CoroutineLauncher
import tracking.AdEventType

/**
 * 信息流广告管理器
 * 负责加载和展示信息流广告
 *
 * 支持以下特性：
 * 1. 基于位置的加载 - 每个位置独立加载广告
 * 2. 加载回退机制 - 加载失败时自动重试(最多3次)
 * 3. 并行加载支持 - 同时获取多个广告源
 */
object NativeAdManager : AdLoaderBase<BaseAdLoader, AdDisplayCallback>() {

    /**
     * Prefix of every log tag here, joined with the placement id as TAG_placeId.
     */
    private const val TAG = "AdManagerOfNative"

    // 为 false 时不发起新一轮请求，计时结束后重新开放
    private val canRequest = AtomicBoolean(true)
    /**
     * Refresh timer set by scheduleTimeout; each new schedule or reset cancels the previous one,
     * so at most one is pending.
     */
    private var pendingJob: Job? = null

    /**
     * 预加载信息流广告
     */
    @JvmStatic
    fun preloadNative(activity: Activity, nativeBanner: NativeBanner) {
        // Same path as fetchNative, so a preload also takes the request gate.
        fetchNative(activity, nativeBanner)
    }

    private fun notifyTimeout(callback: AdDisplayCallback) {
        // Reports a show timeout as a show error, so the caller sees it through the same method as
        // a real failure.
        callback.onAdShowError(AdError2.timeoutError())
    }

    /**
     * 所有位置请求结束后启动计时，到时重新开放请求并刷新广告
     *
     * @param activity Activity实例
     * @param nativeBanner 广告容器
     */
    private fun scheduleTimeout(activity: Activity, nativeBanner: NativeBanner) {
        // Cancelling first keeps a single refresh timer even if this runs twice before the timer
        // fires.
        pendingJob?.cancel()
        // The delay for this placement arrives in seconds and is converted, e.g. 30 s becomes
        // 30000 ms before scheduling.
        val delaySeconds = AdManager.getDelaySeconds(activity, 5)
        val delayMs = TimeUnit.SECONDS.toMillis(delaySeconds)
        pendingJob = CoroutineLauncher.schedule(delayMs) { onTimeout(activity, nativeBanner) }
    }

    private fun onTimeout(activity: Activity, nativeBannerView: NativeBanner) {
        // Reopening the gate first lets the fetch below pass getAndSet; if the window is hidden,
        // the gate stays open for the next fetchNative call.
        canRequest.set(true)
        if (activity.window.decorView.visibility == View.VISIBLE) {
            fetchNative(activity, nativeBannerView)
        }
    }

    @JvmStatic
    fun fetchNative(activity: Activity, nativeBannerView: NativeBanner) {
        CoroutineLauncher.launch {
            // Stops early with no network, an invalid activity, or when
            // AdManagerOfSplash.canShowAd returns true for this placement; none of these touch the
            // gate.
            if (!NetworkHelper.isConnected() || ActivityUtil.isInvalid(activity) || AdManagerOfSplash.canShowAd(activity, 5)) {
                return@launch
            }
            // The number of positions comes from NativeBanner.getCount; zero or fewer means
            // nothing is requested.
            NativeBanner.getCount(activity).let { count ->
                if (count <= 0) return@launch
                val preAdConfig = PreAdConfig(5)
                // FREQUENCY_CHECK is reported on every attempt that gets this far, while
                // FREQUENCY_SUCCESS and CONFIG_LEGAL follow only when the gate is won.
                AdEventReporter.report(activity, preAdConfig.createEvent(AdEventType.FREQUENCY_CHECK).build())
                // getAndSet lets one caller through and closes the gate until onTimeout or reset
                // opens it again.
                if (!canRequest.getAndSet(false)) return@launch

                AdEventReporter.report(activity, preAdConfig.createEvent(AdEventType.FREQUENCY_SUCCESS).build())
                AdEventReporter.report(activity, preAdConfig.createEvent(AdEventType.CONFIG_LEGAL).build())
                // 各位置共享的已返回数量与首个结果标记
                val isFirst = Ref.BooleanRef()
                isFirst.element = true
                val loadedCount = Ref.IntRef()
                // Positions run from 1 to count, each starting at attempt 1 with its own callback
                // that shares the two counters, e.g. with count 3 the timer is scheduled after the
                // third position answers.
                for (i in 1..count) {
                    AdEventReporter.report(activity, preAdConfig.createEvent(AdEventType.START_REQUEST).build())
                    fetchNativeAd(
                        activity, preAdConfig, i, 1,
                        NativeFetchCallback(
                            5,
                            activity,
                            loadedCount,
                            isFirst,
                            nativeBannerView,
                            count
                        )
                    )
                }
                // 记录请求时间
                PrefsUtil.putLong(activity, "adSwitcherTime","native_last_time", System.currentTimeMillis())
            }
        }
    }

    private fun fetchNativeAd(activity: Activity, preAdConfig: PreAdConfig, position: Int, failedCount: Int, callback: AdDisplayCallback) {
        // This check runs before every attempt, retries included, so a destroyed activity ends the
        // retry chain without any callback.
        if (ActivityUtil.isInvalid(activity)) return
        // fetchConfig supplies the AdConfig for this placement, then the overload below starts the
        // real load with it.
        fetchConfig(activity, preAdConfig) { config ->
            fetchNativeAd(activity, preAdConfig, position, failedCount, config, callback)
        }
    }

    /**
     * 按广告配置并行加载广告
     *
     * @param activity Activity实例
     * @param preAdConfig 预配置
     * @param position 广告位置
     * @param failedCount 当前尝试次数
     * @param config 广告配置
     * @param callback 加载结果回调
     */
    private fun fetchNativeAd(activity: Activity, preAdConfig: PreAdConfig, position: Int, failedCount: Int, config: AdConfig, callback: AdDisplayCallback) {
        Log.d("${getTag()}_${config.placeId}", "fetchNative1: fetchParallel over adCacheObject = ${config.adCacheObject}")
        // 如果activity已销毁，不执行加载
        if (!ActivityUtil.isAlive(activity)) return
        // Each attempt gets a fresh FallbackFetchCallback carrying its attempt number, so retries
        // count up separately per position.
        fetchParallel(activity, config, FallbackFetchCallback(config, callback, failedCount, activity, preAdConfig, position))
    }

    /**
     * 加载广告API模式
     * @param loader 广告加载器
     * @param context 上下文
     * @param config 广告配置
     * @param callback 加载回调
     */
    private fun loadApiAd(loader: BaseAdLoader, context: Context, config: AdConfig, callback: AdLoadCallback) {
        // LoadApiCallback only logs each result and forwards it unchanged.
        loader.load(context, config, LoadApiCallback(config, callback))
    }

    /**
     * 延迟加载广告SDK模式
     * @param config 广告配置
     * @param loader 广告加载器
     * @param context 上下文
     * @param callback 加载回调
     */
    private fun deferLoadSdk(config: AdConfig, loader: BaseAdLoader, context: Context, callback: AdLoadCallback) {
        // The SDK load starts only once the config runs the block through runWhenReady.
        config.runWhenReady { loadSdkAd(loader, context, config, callback) }
    }

    /**
     * 加载广告SDK模式
     * @param loader 广告加载器
     * @param context 上下文
     * @param config 广告配置
     * @param callback 加载回调
     */
    private fun loadSdkAd(loader: BaseAdLoader, context: Context, config: AdConfig, callback: AdLoadCallback) {
        loader.load(context, config, LoadSdkCallback(config, callback))
    }

    /**
     * 重置广告管理器状态
     */
    @JvmStatic
    fun reset(context: Context) {
        // 取消超时计时
        pendingJob?.cancel()
        // Clearing the reference means the next scheduleTimeout has nothing to cancel.
        pendingJob = null
        // 重置状态
        canRequest.set(true)
    }

    /**
     * Starts a 5000 ms timer that reports a timeout show error unless ShowApiCallback cancels it
     * on the first onAdShow or onAdShowError. It then reports START_SHOW and hands the show to the
     * config's loader, cast to BaseAdLoader.
     */
    override fun showApi(activity: Activity, config: AdConfig, callback: AdDisplayCallback) {
        // 启动超时处理
        val timeoutJob = CoroutineLauncher.schedule(TimeUnit.SECONDS.toMillis(5)) { notifyTimeout(callback) }
        AdEventReporter.report(activity, config.buildEvent(AdEventType.START_SHOW).build())
        // 点击事件单次触发保护
        val gate = OneShotGate()
        (config.loader as BaseAdLoader).show(activity, ShowApiCallback(config, callback, timeoutJob, activity, gate))
    }

    /**
     * Same as showApi but without a timer, so the caller hears only what the loader reports.
     */
    override fun showSdk(activity: Activity, config: AdConfig, callback: AdDisplayCallback) {
        AdEventReporter.report(activity, config.buildEvent(AdEventType.START_SHOW).build())
        // Click reports pass through this per-show gate, while the caller's onAdClick is called on
        // every click.
        val gate = OneShotGate()
        (config.loader as BaseAdLoader).show(activity, ShowSdkCallback(config, callback, activity, gate))
    }

    override fun getTag(): String {
        return TAG
    }

    /**
     * Always uses the factory of type 9999, not config.factoryType; a missing factory or loader
     * fails the load at once with its own error.
     */
    override fun loadApi(context: Context, config: AdConfig, callback: AdLoadCallback) {
        // 获取广告工厂
        val factory = AdFactorySelector.getFactoryByType(9999)
        Log.d("${getTag()}_${config.placeId}", "loadApi: factory = $factory")
        if (factory == null) {
            callback.onAdLoadFailed(AdError2.factoryMissing())
            return
        }
        val loader = factory.loader
        if (loader == null) {
            callback.onAdLoadFailed(AdError2.loaderMissing())
            return
        }
        // The API load starts only when the config runs the block through runWhenReady.
        config.runWhenReady { loadApiAd(loader, context, config, callback) }
    }

    /**
     * Takes the factory from config.factoryType. After the missing-factory and missing-loader
     * checks, loading is chained as ensureReadyOnMain, then runWhenReady, then loader.load.
     */
    override fun loadSdk(context: Context, config: AdConfig, callback: AdLoadCallback) {
        // 获取广告工厂
        val factory = AdFactorySelector.getFactoryByType(config.factoryType)
        Log.d("${getTag()}_${config.placeId}", "loadSdk: factory = $factory")

        if (factory == null) {
            callback.onAdLoadFailed(AdError2.factoryMissing())
            return
        }

        val loader = factory.loader
        if (loader == null) {
            callback.onAdLoadFailed(AdError2.loaderMissing())
            return
        }

        AdFactorySelector.ensureReadyOnMain(context, factory) {
            deferLoadSdk(config, loader, context, callback)
        }
    }

    /**
     * 回退加载回调，展示失败时重试
     */
    private class FallbackFetchCallback(
        private val config: AdConfig,
        private val callback: AdDisplayCallback,
        private val failedCount: Int,
        private val activity: Activity,
        private val preAdConfig: PreAdConfig,
        private val position: Int
    ) : AdDisplayCallback {
        /**
         * Successes pass straight through; only errors lead to retries.
         */
        override fun onAdInfoRelease(nativeBannerInfo: AdMediaHolder) {
            Log.d("${TAG}_${config.placeId}", "fetchNative1: onAdInfoRelease: nativeBannerInfo = $nativeBannerInfo")
            callback.onAdInfoRelease(nativeBannerInfo)
        }
        override fun onAdShowError(adError: AdError2) {
            Log.d("${TAG}_${config.placeId}", "fetchNative1: onAdShowError: adError = $adError")
            // 最多尝试3次，仍失败则通知加载错误
            if (failedCount < 3) {
                // Each retry goes back through fetchConfig with failedCount raised by one.
                // Starting from 1, a position gets at most three attempts before retryExhausted is
                // reported. The wrapped callback hears only the final failure of a position.
                fetchNativeAd(activity, preAdConfig, position, failedCount + 1, callback)
            } else {
                // After the last attempt the caller gets both the last show error and a
                // retryExhausted load error.
                callback.onAdShowError(adError)
                callback.onAdLoadError(AdError2.retryExhausted())
            }
        }
    }

    /**
     * 信息流广告加载回调类
     * 实现AdDisplayCallback接口，将各位置返回的广告填入NativeBanner
     */
    private class NativeFetchCallback(
        private val placeId: Int,
        private val activity: Activity,
        private val loaded: Ref.IntRef,
        private val isFirst: Ref.BooleanRef,
        private val banner: NativeBanner,
        private val totalCount: Int
    ) : AdDisplayCallback {
        /**
         * Counts the position as answered and fills the banner: the first ad of a round replaces
         * the content and later ones are appended. An invalid activity returns before counting.
         * When the count reaches totalCount, the refresh timer starts.
         */
        override fun onAdInfoRelease(nativeBannerInfo: AdMediaHolder) {
            if (ActivityUtil.isInvalid(activity)) return
            loaded.element++
            if (isFirst.element) {
                isFirst.element = false
                banner.setContent(nativeBannerInfo)
            } else {
                banner.addContent(nativeBannerInfo)
            }
            if (loaded.element == totalCount) scheduleTimeout(activity, banner)
        }

        /**
         * A failed position also counts as answered, e.g. with 3 positions, two ads plus one
         * exhausted failure still reach 3 and start the timer.
         */
        override fun onAdShowError(adError: AdError2) {
            Log.d("${TAG}_$placeId", "fetchNative: onAdShowError: adError = $adError")
            loaded.element++
            if (loaded.element == totalCount) scheduleTimeout(activity, banner)
        }
    }

    /**
     * Forwards API load results unchanged, logging each with the placement tag.
     */
    private class LoadApiCallback(private val config: AdConfig, private val callback: AdLoadCallback) : AdLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo) {
            Log.d("${TAG}_${config.placeId}", "loadApi: onAdLoaded: adInfo = $adInfo")
            callback.onAdLoaded(adInfo)
        }

        override fun onAdLoadFailed(adError: AdError2) {
            Log.d("${TAG}_${config.placeId}", "loadApi: onAdFailedToLoad: adError = $adError")
            callback.onAdLoadFailed(adError)
        }

        override fun onAdTimeout() {
            callback.onAdTimeout()
        }

    }

    /**
     * Cancels the show timer on the first show or error, forwards every event to the caller, and
     * reports success, paid and click events.
     */
    private class ShowApiCallback(private val config: AdConfig, private val callback: AdDisplayCallback, private val timeoutJob: Job, private val activity: Activity, private val gate: OneShotGate) : AdDisplayCallback {
        override fun onAdShowError(adError: AdError2) {
            Log.d("${TAG}_${config.placeId}", "showApi: onAdShowError: adError = $adError")
            timeoutJob.cancel()
            callback.onAdShowError(adError)
        }

        override fun onAdShow(adShowInfo: AdShowInfo) {
            Log.d("${TAG}_${config.placeId}", "showApi: onAdShow: adShowInfo = $adShowInfo")
            timeoutJob.cancel()
            callback.onAdShow(adShowInfo)
            // SHOW_SUCCESS is reported after the caller has been notified.
            AdEventReporter.report(activity, config.buildEvent(AdEventType.SHOW_SUCCESS).build())
        }

        override fun onAdPaid(adPaidInfo: AdPaidInfo) {
            Log.d("${TAG}_${config.placeId}", "showApi: onAdPaid: adPaidInfo = $adPaidInfo")
            callback.onAdPaid(adPaidInfo)
            // The paid event carries the value from adPaidInfo.
            AdEventReporter.report(activity, config.buildEvent(AdEventType.AD_PAID).withPaidValue(adPaidInfo.value).build())
        }

        override fun onAdClick() {
            callback.onAdClick()
            gate.tryRun { AdEventReporter.report(activity, config.buildEvent(AdEventType.CLICK).build()) }
        }

        override fun onAdInfoRelease(nativeBannerInfo: AdMediaHolder) {
            Log.d("${TAG}_${config.placeId}", "showApi: onAdInfoRelease: nativeBannerInfo = $nativeBannerInfo")
            callback.onAdInfoRelease(nativeBannerInfo)
        }
    }

    /**
     * Works like ShowApiCallback, but there is no timer to cancel.
     */
    private class ShowSdkCallback(private val config: AdConfig, private val callback: AdDisplayCallback, private val activity: Activity, private val gate: OneShotGate) : AdDisplayCallback {
        override fun onAdShowError(adError: AdError2) {
            Log.d("${TAG}_${config.placeId}", "showSdk: onAdShowError: adError = $adError")
            callback.onAdShowError(adError)
        }

        override fun onAdShow(adShowInfo: AdShowInfo) {
            Log.d("${TAG}_${config.placeId}", "showSdk: onAdShow: adShowInfo = $adShowInfo")
            callback.onAdShow(adShowInfo)
            AdEventReporter.report(activity, config.buildEvent(AdEventType.SHOW_SUCCESS).build())
        }

        override fun onAdPaid(adPaidInfo: AdPaidInfo) {
            Log.d("${TAG}_${config.placeId}", "showSdk: onAdPaid: adPaidInfo = $adPaidInfo")
            callback.onAdPaid(adPaidInfo)
            AdEventReporter.report(activity, config.buildEvent(AdEventType.AD_PAID).withPaidValue(adPaidInfo.value).build())
        }

        override fun onAdClick() {
            callback.onAdClick()
            gate.tryRun { AdEventReporter.report(activity, config.buildEvent(AdEventType.CLICK).build()) }
        }

        override fun onAdInfoRelease(nativeBannerInfo: AdMediaHolder) {
            Log.d("${TAG}_${config.placeId}", "showSdk: onAdInfoRelease: nativeBannerInfo = $nativeBannerInfo")
            callback.onAdInfoRelease(nativeBannerInfo)
        }
    }

    /**
     * Forwards SDK load results unchanged, logging each with the placement tag.
     */
    private class LoadSdkCallback(private val config: AdConfig, private val callback: AdLoadCallback) : AdLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo) {
            Log.d("${TAG}_${config.placeId}", "loadSdk: onAdLoaded: adInfo = $adInfo")
            callback.onAdLoaded(adInfo)
        }

        override fun onAdLoadFailed(adError: AdError2) {
            Log.d("${TAG}_${config.placeId}", "loadSdk: onAdFailedToLoad: adError = $adError")
            callback.onAdLoadFailed(adError)
        }

        override fun onAdTimeout() {
            callback.onAdTimeout()
        }
    }
}
