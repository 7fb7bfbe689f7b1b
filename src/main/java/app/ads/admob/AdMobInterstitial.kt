/*
 * Loads an AdMob full-screen interstitial and shows it on request. load calls InterstitialAd.load
 * inside a main-thread coroutine. On success it keeps the ad in interstitialAd and passes an
 * AdInfo with the ad source name to the load callback; on failure it passes the SDK code and
 * message as AdError2. show must follow a successful load: it wires revenue forwarding to the show
 * callback and AdRevenueReporter, installs a full-screen callback, and then displays the ad.
 */
package app.ads.admob

import ad.cache.MoneyUtil
import android.app.Activity
import android.content.Context
import ads.base.AdProviderBase
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback
import ad.cache.logd as logDebug
import ads.manager.AdMobManager
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.PreloadedAd
import app.util.text.launchMain
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * AdMob 插屏实现。
 */
class AdMobInterstitial : AdProviderBase() {
    private var interstitialAd: InterstitialAd? = null

    override fun load(
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback,
    ) {
        // The base load runs first, and show later logs through the inherited config.
        super.load(context, config, callback)
        val placeId = config.displayPlaceId
        logDebug("AdMobInterstitial_$placeId") { "load: adUnitId = ${config.adUnitId}" }

        // 在主线程协程中发起请求
        launchMain {
            InterstitialAd.load(
                context,
                config.adUnitId,
                AdMobManager.buildInterstitialRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        logDebug("AdMobInterstitial_$placeId") { "onAdLoaded" }
                        logDebug("AdMobInterstitial_$placeId") { "onAdLoaded: responseInfo = ${ad.responseInfo}" }
                        // The ad is stored before onLoaded runs so that a show triggered from that
                        // callback finds it.
                        interstitialAd = ad
                        callback.onLoaded(AdInfo(this@AdMobInterstitial, getAdSourceName(ad)))
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        logDebug("AdMobInterstitial_$placeId") { "onAdFailedToLoad loadAdError = $loadAdError" }
                        logDebug("AdMobInterstitial_$placeId") { "onAdFailedToLoad: responseInfo = ${loadAdError.responseInfo}" }
                        callback.onLoadFailed(AdError2(loadAdError.code, loadAdError.message))
                    }
                },
            )
        }
    }

    override fun show(
        activity: Activity,
        callback: AdDisplayCallback,
    ) {
        logDebug("AdMobInterstitial_${config.displayPlaceId}") { "show" }
        val ad = interstitialAd
        // show called before a successful load reports an error to the show callback instead of
        // throwing.
        if (ad == null) {
            callback.onError(AdError2.notLoaded())
            return
        }

        // The paid listener is attached before show so that revenue reported during display is not
        // missed. Each event goes both to the show callback and to the revenue reporter.
        ad.setOnPaidEventListener { adValue ->
            val valueMicros = MoneyUtil.fromTenths(adValue.valueMicros)
            callback.onPaidEvent(AdRevenue(valueMicros))
            AdRevenueReporter.reportAdRevenue(valueMicros, adValue, ad)
        }
        // The full-screen callback receives the show callback, this provider and the ad, and it is
        // set before show so display events reach it.
        ad.fullScreenContentCallback = AdMobInterstitialFullScreenCallback(callback, this, ad)
        ad.show(activity)
    }

    companion object
}
