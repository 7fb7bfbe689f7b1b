/*
 * Base for interstitial adapters that tracks one request through load and impression stages using
 * timers. A subclass calls startRequest before loading, then markLoaded or markLoadFailed to
 * cancel the timeout. If neither runs in time, the state becomes TIMEOUT and the callback gets a
 * request-timeout error on the main thread. After showing, startImpressionTimer and
 * markImpressionSuccess work the same way with a fixed five-second window.
 */
package com.galtenor.kxqp.ads.base

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.model2.InterstitialAdConfig
import com.galtenor.kxqp.ads.util.AdConfigProvider
import com.galtenor.kxqp.ads.util.AdLoadState
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ThreadPoolManager
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule

abstract class InterstitialAd2 {

    companion object {

        private const val TAG = "BaseInterstitialAd"

        /**
         * One daemon timer thread is shared by every instance, so pending tasks never keep the
         * process alive and adapters don't each start a thread.
         */
        private val sharedTimer = Timer("InterstitialAdTimer", true)
    }

    private var timer = sharedTimer
    protected var state = AdLoadState.NORMAL
    private var timeoutTask: TimerTask? = null
    private var impressionTask: TimerTask? = null

    private var requestTime = 0L


    /**
     * @return ms
     */
    private fun getConfigTimeout(context: Context, placeId: Int): Long {
        val configTimeOut =
            AdConfigProvider.getSplashOutTime2(context, placeId)

        // Accepts the configured value only in the range (0, 20000] ms; for example, 0 or 30000
        // falls back to 10000 ms.
        val timeout =
            if (configTimeOut > 0 && configTimeOut <= TimeUnit.SECONDS.toMillis(20)) {
                configTimeOut
            } else {
                TimeUnit.SECONDS.toMillis(10)
            }

        LogUtil.b(TAG, "timeout = $timeout configTimeOut = $configTimeOut")

        return timeout
    }

    abstract fun cache(
        context: Context,
        config: InterstitialAdConfig,
        callback: NativeAdListener? = null
    ): ConfigAd<*>

    abstract fun show(activity: Activity, config: InterstitialAdConfig, callback: NativeAdListener)

    protected fun startRequest(
        context: Context,
        config: InterstitialAdConfig,
        callback: NativeAdListener
    ) {
        state = AdLoadState.REQUESTING
        requestTime = System.currentTimeMillis()
        // The task is kept so that markLoaded or markLoadFailed can cancel it before it fires.
        timeoutTask = timer.schedule(getConfigTimeout(context, config.placeId)) {
            state = AdLoadState.TIMEOUT

            ThreadPoolManager.runOnMainThread(TimeoutRunnable(callback))
        }
    }

    protected fun markLoaded() {
        timeoutTask?.cancel()
        state = AdLoadState.LOADED
    }

    protected fun markLoadFailed() {
        timeoutTask?.cancel()
        state = AdLoadState.LOAD_FAILED
    }

    protected fun startImpressionTimer(
        context: Context,
        config: InterstitialAdConfig,
        callback: NativeAdListener
    ) {
        impressionTask = timer.schedule(TimeUnit.SECONDS.toMillis(5)) {
            state = AdLoadState.IMPRESSION_ERROR

            ThreadPoolManager.runOnMainThread(ImpressionErrorRunnable(callback))
        }
    }

    protected fun markImpressionSuccess() {
        impressionTask?.cancel()
        state = AdLoadState.IMPRESSION_SUCCESS
    }

    /**
     * Milliseconds since the last startRequest, or since the epoch if none has run yet.
     */
    protected fun getElapsedTime(): Long {
        return System.currentTimeMillis() - requestTime
    }
}
