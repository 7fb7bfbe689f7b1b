/*
 * Loads AdMob app-open ads in portrait orientation, either to show at once or to hold for later.
 * load checks the activity, takes the unit id from the config or falls back to AdUnitIds, and on
 * success updates the shared state, notifies the listener, starts the impression timer and shows
 * the ad straight away. createCachedAd instead fills an AppOpenCachedAd whose later show goes
 * through showAdWithCallback. Both show paths end in showAd, which sets a logging
 * FullScreenContentCallback that forwards to the caller's callback and then calls show.
 */
package com.galtenor.kxqp.ads.admob

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.ads.base.ConfigAd
import com.galtenor.kxqp.ads.base.InterstitialAd2
import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.model2.AdError2
import com.galtenor.kxqp.ads.model2.InterstitialAdConfig
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.plugin.core.main.draggrid.AdUnitIds

/**
 * AdMob 的开屏广告实现
 */
class AdMobAppOpenAd : InterstitialAd2() {

    override fun load(
        activity: Activity?,
        config: InterstitialAdConfig,
        callback: NativeAdListener
    ) {
        LogUtil.d(TAG, "load: ")
        // When CommonUtil reports the activity destroyed, nothing is loaded and the listener
        // receives no event at all.
        if (CommonUtil.checkActivityDestroyed(activity)) return
        // The bare non-null assertion smart-casts activity to non-null for the rest of the method.
        activity!!
        // TextUtils.isEmpty treats null and empty the same, so either one falls back to the
        // app-open id from AdUnitIds.
        val adUnitId: String = if (!TextUtils.isEmpty(config.adUnitId)) {
            config.adUnitId
        } else getUnitId(activity)
        LogUtil.d(TAG, "load: adUnitId = $adUnitId")
        val cxt = activity
        // The load is asynchronous, so startRequest on the last line runs right after the request
        // is issued, normally before either callback fires.
        AppOpenAd.load(cxt, adUnitId, AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    LogUtil.d(TAG, "onAdLoaded: ")
                    logResponses(appOpenAd)
                    // If the shared state is already complete, a late ad is only logged and is
                    // never reported or shown.
                    if (state.isComplete) return
                    markLoaded()
                    callback.onAdLoaded()
                    // The impression timer starts after onAdLoaded is reported and before show is
                    // called.
                    startImpressionTimer(cxt, config, callback)
                    // The ad is shown immediately in the same activity that was passed to load.
                    showAd(activity, appOpenAd, config, object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            // The impression is marked before onAdShown, so the listener already
                            // sees the updated state.
                            markImpressionSuccess()
                            callback.onAdShown()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            callback.onAdRewarded()
                        }
                    })
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    val errCode = loadAdError.code
                    val errMsg = loadAdError.message
                    LogUtil.d(TAG, "onAdFailedToLoad $errCode, $errMsg")
                    logErrorResponses(loadAdError)
                    // The same guard applies to failures: once the state is complete, a late error
                    // is logged but not reported.
                    if (state.isComplete) return
                    markLoadFailed()
                    callback.onAdFailed(AdError2(errCode, errMsg))
                }
            })
        startRequest(cxt, config, callback)
    }

    override fun cacheAd(
        context: Context,
        config: InterstitialAdConfig,
        callback: NativeAdListener?
    ): ConfigAd<AppOpenAd> {
        return createCachedAd(context, config, callback)
    }

    fun createCachedAd(
        context: Context,
        config: InterstitialAdConfig,
        callback: NativeAdListener?
    ): AppOpenCachedAd {
        val adUnitId: String = if (!TextUtils.isEmpty(config.adUnitId)) {
            config.adUnitId
        } else getUnitId(context)
        LogUtil.d(TAG, "cache: adUnitId = $adUnitId")
        // The holder is returned at once and stays empty until onAdLoaded stores the ad in it.
        val cached = AppOpenCachedAd(config)
        AppOpenAd.load(context, adUnitId, AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    LogUtil.d(TAG, "onAdLoaded: ")
                    logResponses(appOpenAd)
                    // value is stored before the listener is notified, so cached.value is set
                    // inside its onAdLoaded.
                    cached.value = appOpenAd
                    callback?.onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    val errCode = loadAdError.code
                    val errMsg = loadAdError.message
                    LogUtil.d(TAG, "onAdFailedToLoad $errCode, $errMsg")
                    callback?.onAdFailed(AdError2(errCode, errMsg))
                    // Here the listener is told of the failure before the holder is marked, which
                    // is the reverse of the success path.
                    cached.markLoadFailed()
                }
            })
        return cached
    }

    /**
     * Walks the mediation adapter results only when LOG_ENABLE is set; otherwise it does nothing.
     */
    private fun logResponses(appOpenAd: AppOpenAd) {
        if (LogUtil.LOG_ENABLE) {
            val responseInfo = appOpenAd.responseInfo
            val adapterResponses = responseInfo.adapterResponses
            for (adapterResponse in adapterResponses) {
                LogUtil.d(
                    TAG,
                    "onAdLoaded: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}"
                )
            }
        }
    }

    private fun logErrorResponses(loadAdError: LoadAdError) {
        if (LogUtil.LOG_ENABLE) {
            val responseInfo = loadAdError.responseInfo
            // responseInfo can be null on a failed load, so both it and the list are null-guarded.
            val adapterResponses: List<AdapterResponseInfo>? = responseInfo?.adapterResponses
            LogUtil.d(TAG, "showResponses: adapterResponses = $adapterResponses")
            if (adapterResponses != null) {
                for (adapterResponse in adapterResponses) {
                    LogUtil.d(
                        TAG,
                        "onAdLoaded: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}"
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "AdMobAppOpen"

        /**
         * 展示开屏广告
         */
        fun showAdWithCallback(
            activity: Activity,
            appOpenAd: AppOpenAd,
            config: InterstitialAdConfig,
            callback: NativeAdListener
        ) {
            // Adapts a NativeAdListener to FullScreenContentCallback; unlike the path in load,
            // nothing here marks an impression.
            val oldCallback = object : FullScreenContentCallback() {

                override fun onAdShowedFullScreenContent() {
                    callback.onAdShown()
                }

                override fun onAdDismissedFullScreenContent() {
                    callback.onAdRewarded()
                }
            }
            showAd(activity, appOpenAd, config, oldCallback)
        }

        fun showAd(
            activity: Activity,
            appOpenAd: AppOpenAd,
            config: InterstitialAdConfig,
            callback: FullScreenContentCallback
        ) {
            LogUtil.d(TAG, "showAd: ")
            // This replaces any callback already set on the ad, so only the latest caller receives
            // show and dismiss events.
            appOpenAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdShowedFullScreenContent() {
                    LogUtil.d(TAG, "onAdShowedFullScreenContent: ")
                    callback.onAdShowedFullScreenContent()
                }

                override fun onAdDismissedFullScreenContent() {
                    LogUtil.d(TAG, "onAdDismissedFullScreenContent: ")
                    callback.onAdDismissedFullScreenContent()
                }
            }
            // The callback is set before show so that the first showed event is not missed.
            appOpenAd.show(activity)
        }

        /**
         * The context is unused; every caller gets the same app-open unit id.
         */
        private fun getUnitId(context: Context): String {
            return AdUnitIds.getAppOpenUnitId()
        }
    }
}
