/*
 * Loads an AdMob banner view and hands it to a caller once it has loaded. load builds an AdView
 * sized as an anchored adaptive banner for the screen width, attaches a listener, and then issues
 * the request in a main-thread coroutine. The listener stores the view only on success and reports
 * success or failure to the load callback. obtainView must follow a successful load: it registers
 * the display callback, which later click, impression and paid events reach through getCallback,
 * and then passes the view on.
 */
package app.ads.admob

import ad.cache.MoneyUtil
import android.content.Context
import ads.base.BannerAdapter
import adlistener.AdListener2
import ads.listener.LoadCallback
import ad.cache.logd as logDebug
import ads.manager.AdMobManager
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.util.text.launchMain
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * AdMob Banner。
 */
class AdMobBanner : BannerAdapter() {
    // 加载成功的 AdView，obtainView 时交给调用方
    private var adView: AdView? = null

    override fun load(
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback,
    ) {
        // The base load runs before the view is built because createAdView reads the inherited
        // config rather than the parameter.
        super.load(context, config, callback)
        val placeId = config.displayPlaceId

        logDebug("AdMobBanner_$placeId") { "load: adUnitId = ${config.adUnitId}" }
        val ad =
            createAdView(context).apply {
                this.adListener =
                    object : AdListener() {
                        override fun onAdLoaded() {
                            logDebug("AdMobBanner_$placeId") { "onAdLoaded" }
                            logDebug("AdMobBanner_$placeId") { "onAdLoaded: responseInfo = ${responseInfo}" }
                            // adView is set only here, so a failed load leaves it unchanged and
                            // obtainView then reports notLoaded. It is stored before onLoaded so
                            // the caller can obtain the view from inside that callback.
                            adView = this@apply
                            callback.onLoaded(AdInfo(this@AdMobBanner, getAdSourceName(this@apply)))
                        }

                        override fun onAdFailedToLoad(e: LoadAdError) {
                            logDebug("AdMobBanner_$placeId") { "onAdFailedToLoad: $e" }
                            logDebug("AdMobBanner_$placeId") { "onAdFailedToLoad: responseInfo = ${e.responseInfo}" }
                            callback.onLoadFailed(AdError2(e.code, e.message))
                        }

                        override fun onAdClicked() {
                            logDebug("AdMobBanner_$placeId") { "onAdClicked" }
                            // The display callback is registered in obtainView, and the ?. drops
                            // the event when none is registered.
                            getCallback()?.onAdClick()
                        }

                        override fun onAdImpression() {
                            logDebug("AdMobBanner_$placeId") { "onAdImpression" }
                            // The impression carries the name of the network that filled the ad,
                            // read from this view's response info.
                            getCallback()?.onImpression(AdShowInfo(getAdSourceName(this@apply)))
                        }

                        override fun onAdOpened() {
                            logDebug("AdMobBanner_$placeId") { "onAdOpened" }
                        }

                        override fun onAdClosed() {
                            logDebug("AdMobBanner_$placeId") { "onAdClosed" }
                        }
                    }
            }

        // 在主线程协程中发起请求
        launchMain { ad.loadAd(AdMobManager.buildRequest()) }
    }

    override fun obtainView(
        context: Context,
        callback: AdListener2,
    ) {
        logDebug("AdMobBanner_${config.displayPlaceId}") { "obtainView" }
        val view = adView
        // obtainView called before any successful load reports an error instead of returning a
        // view.
        if (view == null) {
            callback.onError(AdError2.notLoaded())
            return
        }

        setCallback(callback)
        // Revenue is forwarded through getCallback, so it reaches whichever display callback is
        // registered when the event fires.
        view.setOnPaidEventListener { adValue ->
            val valueMicros = MoneyUtil.fromTenths(adValue.valueMicros)
            getCallback()?.onPaidEvent(AdRevenue(valueMicros))
        }
        callback.onViewReady(view)
    }

    private fun createAdView(context: Context): AdView =
        AdView(context).apply {
            adUnitId = config.adUnitId

            // The width is in dp: for example, 1080 px at density 2.75 gives 392.7, which toInt
            // truncates to 392.
            adSize =
                AdSize.getPortraitAnchoredAdaptiveBannerAdSize(
                    context,
                    (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt(),
                )
        }

    companion object
}
