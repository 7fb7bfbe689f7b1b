/*
 * Wraps one LevelPlay interstitial as an AdProviderBase. load creates a new ad object, attaches a
 * listener and starts loading, and the listener reports the result to the LoadCallback. The ad
 * object and its info are stored on the adapter only when onAdLoaded fires, and isReady,
 * getRevenue and show all depend on that. show keeps the display callback, so click, close,
 * display and failure events go to whoever last passed the readiness checks in show.
 */
package app.ads.levelplay

import ad.cache.MoneyUtil
import ads.base.AdProviderBase
import android.app.Activity
import android.content.Context
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class LevelPlayInterstitialAdapter : AdProviderBase() {

    /**
     * Stays null until a load succeeds. A later load does not clear it, so the ad loaded earlier
     * stays in place until the next onAdLoaded replaces it.
     */
    private var interstitialAd: LevelPlayInterstitialAd? = null

    /**
     * Set on load and replaced on onAdInfoChanged, so getRevenue uses the latest info the SDK
     * reported.
     */
    private var adInfo: LevelPlayAdInfo? = null

    /**
     * Null until show passes its checks, so listener events that come before any show are dropped
     * by the safe calls.
     */
    private var showCallback: AdDisplayCallback? = null


    override fun getRevenue(): Double {
        // Gives -1.0 when no ad info has been received yet.
        return adInfo?.let { MoneyUtil.toMicros(it.revenue) } ?: -1.0
    }

    override fun isReady(): Boolean {
        return interstitialAd?.isAdReady() ?: false
    }

    override fun load(
        context: Context,
        config: PreloadedAd,
        callback: LoadCallback
    ) {
        super.load(context, config, callback)
        "UnityInterstitial_${config().displayPlaceId}"
        "load: adUnitId = ${config().adUnitId}"
        // This local shadows the field. The listener captures it and copies it to the field only
        // in onAdLoaded.
        val interstitialAd = LevelPlayInterstitialAd(config().adUnitId)
        interstitialAd.setListener(object : LevelPlayInterstitialAdListener {
            override fun onAdClicked(adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdClicked: adInfo = $adInfo"
                showCallback?.onAdClick()
            }

            override fun onAdClosed(adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdClosed: adInfo = $adInfo"
                showCallback?.onAdDismissed()
            }

            override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdDisplayFailed: error = $error adInfo = $adInfo"
                // Every display failure is reported as the generic showFailed error, and the SDK's
                // error is not forwarded.
                showCallback?.onShowFailed(AdError2.showFailed())
            }

            override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdInfoChanged: adInfo = $adInfo"
                this@LevelPlayInterstitialAdapter.adInfo = adInfo
            }

            override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdLoaded: adInfo = $adInfo"
                this@LevelPlayInterstitialAdapter.interstitialAd = interstitialAd
                this@LevelPlayInterstitialAdapter.adInfo = adInfo
                callback.onAdLoaded(
                    AdInfo(
                        this@LevelPlayInterstitialAdapter,
                        adInfo.adNetwork,
                        MoneyUtil.toMicros(adInfo.revenue),
                    )
                )
            }

            override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdDisplayed: adInfo = $adInfo"
                showCallback?.onAdShow(AdShowInfo(adInfo.adNetwork))
                // The revenue is converted once, and the same figure goes to onAdPaid and to
                // ImpressionTracker. The context used here is the one passed to load, captured by
                // the listener.
                val microsRevenue = MoneyUtil.toMicros(adInfo.revenue)
                showCallback?.onAdPaid(AdRevenue(microsRevenue))
                ImpressionTracker.trackImpression(context, adInfo, microsRevenue)
            }

            override fun onAdLoadFailed(error: LevelPlayAdError) {
                "UnityInterstitial_${config().displayPlaceId}"
                "onAdLoadFailed: error = $error"
                // Load failures pass on the SDK's own error code and message.
                callback.onLoadFailed(AdError2(error.errorCode, error.errorMessage))
            }
        })
        interstitialAd.loadAd()
    }

    override fun show(
        activity: Activity,
        callback: AdDisplayCallback
    ) {
        "UnityInterstitial_${config().displayPlaceId}"
        val interstitialAd = interstitialAd
        // Fails at once if there is no loaded ad, the SDK reports it not ready, or the placement
        // for this ad unit id is capped. In any of these cases the callback is not stored.
        if (interstitialAd == null || !interstitialAd.isAdReady() || LevelPlayInterstitialAd.isPlacementCapped(
                config().adUnitId
            )
        ) {
            callback.onShowFailed(AdError2.showFailed())
            return
        }
        // Stored before showAd so that the listener's display events can reach it.
        showCallback = callback
        interstitialAd.showAd(activity, config().adUnitId)
    }

    companion object
}
