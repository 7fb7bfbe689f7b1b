/*
 * Loads and shows native icon ads through loaders picked by AdFactorySelector, as a singleton
 * AdLoaderBase. The two load paths differ in how they pick a factory and in whether the factory's
 * SDK is made ready first. Both forward each loader callback to the caller after logging it. The
 * two show paths cast the config's loader, report start, success, paid and click events through
 * AdReporter, and forward callbacks; only the API path adds a five second show timeout.
 */
package ads

import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.NativeIconContent
import android.app.Activity
import android.content.Context
import adcore.AdLoaderBase
import adcore.BaseAdLoader
import com.galtenor.app.util.OneShotGate
import adcallback.AdDisplayCallback
import adcallback.AdLoadCallback
import common.CoroutineLauncher
import kotlinx.coroutines.Job
import adevent.AdEventType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object NativeIconAdManager : AdLoaderBase<BaseAdLoader, AdDisplayCallback>() {
    private val TAG = "AdManagerOfNativeIcon"
    override fun getTag(): String {
        return TAG
    }

    override fun loadApi(
        context: Context,
        config: AdConfig,
        callback: AdLoadCallback
    ) {
        // The API path always asks for the factory under type 9999, whatever the config's own
        // type.
        val factory = AdFactorySelector.getFactoryByType(9999)
        logi { "loadApi: factory = ${factory}" }
        // A missing factory, or a factory without a loader, fails the load at once on the caller's
        // thread, and no loader call is made.
        if (factory == null) {
            callback.onAdFailedToLoad(AdError2.noFactory())
            return
        }
        val loader = factory.getLoader() ?: run {
            callback.onAdFailedToLoad(AdError2.noLoader())
            return
        }
        // The load call runs inside config.runOnMain, and the wrapper only logs before forwarding
        // loaded, failed and closed events to the caller.
        config.runOnMain {
            loader.load(context, config, object : AdLoadCallback {
                override fun onAdLoaded(adInfo: AdInfo) {
                    logi { "loadApi: onAdLoaded: adInfo = ${adInfo}" }
                    callback.onAdLoaded(adInfo)
                }

                override fun onAdFailedToLoad(adError: AdError2) {
                    logi { "loadApi: onAdFailedToLoad: adError = ${adError}" }
                    callback.onAdFailedToLoad(adError)
                }

                override fun onAdClosed() {
                    logi { "loadApi: onAdClosed" }
                    callback.onAdClosed()
                }
            })
        }
    }

    override fun loadSdk(
        context: Context,
        config: AdConfig,
        callback: AdLoadCallback
    ) {
        // Unlike loadApi, this takes the factory from the config's own type.
        val factory = AdFactorySelector.getFactoryByType(config.getType())
        logi { "loadSdk: factory = ${factory}" }
        if (factory == null) {
            callback.onAdFailedToLoad(AdError2.noFactory())
            return
        }
        val loader = factory.getLoader() ?: run {
            callback.onAdFailedToLoad(AdError2.noLoader())
            return
        }
        // The load is issued only inside this block, so no loader callback arrives until
        // ensureReadyOnMain invokes it.
        AdFactorySelector.ensureReadyOnMain(context, factory) {
            logi { "sdk has init, load " }
            config.runOnMain {
                loader.load(context, config, object : AdDisplayCallback {

                    override fun onAdLoaded(adInfo: AdInfo) {
                        logi { "loadSdk: onAdLoaded: adInfo = ${adInfo}" }
                        callback.onAdLoaded(adInfo)
                    }

                    override fun onAdFailedToLoad(adError: AdError2) {
                        logi { "loadSdk: onAdFailedToLoad: adError = ${adError}" }
                        callback.onAdFailedToLoad(adError)
                    }

                    override fun onAdClosed() {
                        logi { "loadSdk: onAdClosed" }
                        callback.onAdClosed()
                    }
                })
            }
        }
    }

    override fun showApi(
        activity: Activity,
        config: AdConfig,
        callback: AdDisplayCallback
    ) {
        // Starts a five second timer that reports a timeout show error; only onAdShow and
        // onAdShowError cancel it, so a show that produces neither in time gives the caller a
        // timeout error.
        val timeoutJob = CoroutineLauncher.launchDelayed(TimeUnit.SECONDS.toMillis(5)) {
            callback.onAdShowError(AdError2.timeout())
        }
        AdReporter.trackEvent(activity, config.statistic(AdEventType.START_SHOW).build())
        // tryRun wraps only the click report, while callback.onAdClick runs on every click; one
        // gate per call keeps gate state from carrying over between shows.
        val showRunning = OneShotGate()  // 每次 show() 调用新 gate
        // The config's loader must be a BaseAdLoader, or this cast throws ClassCastException after
        // the timer and the START_SHOW report have already started.
        val loader = config.getLoader() as BaseAdLoader
        loader.show(activity, object : AdDisplayCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                logi { "showApi: onAdShow: adShowInfo = ${adShowInfo}" }
                timeoutJob.cancel()
                callback.onAdShow(adShowInfo)
                // The success report follows the caller's onAdShow, and the paid report carries
                // adPaidInfo.value.
                AdReporter.trackEvent(activity, config.statistic(AdEventType.SHOW_SUCCESS).build())
            }

            override fun onAdPaid(adPaidInfo: AdPaidInfo) {
                logi { "showApi: onAdPaid: adPaidInfo = ${adPaidInfo}" }
                callback.onAdPaid(adPaidInfo)
                AdReporter.trackEvent(activity, config.statistic(AdEventType.AD_PAID).setValue(adPaidInfo.value).build())
            }

            override fun onAdInfoRelease(nativeS: NativeIconContent) {
                logi { "showApi: onAdInfoRelease: nativeS = ${nativeS}" }
                callback.onAdInfoRelease(nativeS)
            }

            override fun onAdShowError(adError: AdError2) {
                logi { "showApi: onAdShowError: adError = ${adError}" }
                timeoutJob.cancel()
                callback.onAdShowError(adError)
            }

            override fun onAdClick() {
                logi { "showApi: onAdClick" }
                callback.onAdClick()

                showRunning.tryRun {
                    AdReporter.trackEvent(activity, config.statistic(AdEventType.CLICK).build())
                }
            }
        })
    }


    /**
     * Reports and forwards the same way as showApi but starts no timer, so the caller waits for
     * the loader alone to report a show or an error.
     */
    override fun showSdk(
        activity: Activity,
        config: AdConfig,
        callback: AdDisplayCallback
    ) {
        logi { "showSdk" }
        AdReporter.trackEvent(activity, config.statistic(AdEventType.START_SHOW).build())
        val showRunning = OneShotGate()  // 每次 show() 调用新 gate
        // Here too a loader that is not a BaseAdLoader makes the cast throw ClassCastException
        // after START_SHOW is reported.
        val loader = config.getLoader() as BaseAdLoader
        loader.show(activity, object : AdDisplayCallback {
            override fun onAdShow(adShowInfo: AdShowInfo) {
                logi { "showSdk: onAdShow: adShowInfo = ${adShowInfo}" }
                callback.onAdShow(adShowInfo)
                AdReporter.trackEvent(activity, config.statistic(AdEventType.SHOW_SUCCESS).build())
            }

            override fun onAdPaid(adPaidInfo: AdPaidInfo) {
                logi { "showSdk: onAdPaid: onAdPaid = ${adPaidInfo}" }
                callback.onAdPaid(adPaidInfo)
                AdReporter.trackEvent(activity, config.statistic(AdEventType.AD_PAID).setValue(adPaidInfo.value).build())
            }

            override fun onAdInfoRelease(nativeS: NativeIconContent) {
                logi { "showSdk: onAdInfoRelease: nativeS = ${nativeS}" }
                callback.onAdInfoRelease(nativeS)
            }

            override fun onAdShowError(adError: AdError2) {
                logi { "showSdk: onAdShowError: adError = ${adError}" }
                callback.onAdShowError(adError)
            }

            override fun onAdClick() {
                logi { "showSdk: onAdClick" }
                callback.onAdClick()

                showRunning.tryRun {
                    AdReporter.trackEvent(
                        activity,
                        config.statistic(AdEventType.CLICK).build()
                    )
                }
            }
        })
    }

    @JvmStatic
    fun queryAds(activity: Activity, callback: (MutableList<NativeIconContent>) -> Unit) {
    }

    /////////////////////////////////释放逻辑开始/////////////////////////////////////
    private var timeoutJob: Job? = null
    private val readyFlag = AtomicBoolean(true)

    /**
     * Cancels and clears timeoutJob and sets readyFlag back to true; the timers that showApi
     * creates are local to each call and are not affected.
     */
    @JvmStatic
    fun release(context: Context) {
        timeoutJob?.cancel()
        timeoutJob = null
        readyFlag.set(true)
    }
    /////////////////////////////////释放逻辑结束/////////////////////////////////////
}
