/*
 * Loads an AdMob interstitial and shows it full screen, turning SDK callbacks into the app's
 * AdLoadCallback and AdShowListener. load starts InterstitialAd.load through CoroutineLauncher and
 * keeps the ad in interstitialAd only on success. show attaches a paid-event listener and a
 * FullScreenContentCallback to that ad, then calls show(activity). Unlike the banner, all
 * show-time events go straight to the callback given to show, not to an inherited listener.
 */
package ads.admob

import android.app.Activity
import android.content.Context
import ad.stats.AdConfig
import ad.stats.AdError2
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ads.NumberRounder
import loader.AdLoader3
import com.galtenor.app.util.DebugUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import listeners.AdLoadCallback
import listeners.AdShowListener
import util.CoroutineLauncher
import request.AdRequestFactory

class AdMobInterstitial : AdLoader3() {

    /**
     * Set only in onAdLoaded, and show fails with a default error while it is null.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun logFailedResponses(loadAdError: LoadAdError) {
        if (DebugUtil.isDebug()) {
            val adapterResponses = loadAdError.responseInfo?.adapterResponses
            // Tag and message strings are built but not written to any log
            "AdMobInterstitial_${config.id()}"
            "onAdFailedToLoad: adapterResponses = $adapterResponses"
            adapterResponses?.forEach {
                "AdMobInterstitial_${config.id()}"
                val adapterClassName = it.adapterClassName
                val error = it.adError
                "onAdFailedToLoad: adapterResponse = $adapterClassName error = $error"
            }
        }
    }

    private fun logLoadedResponses(interstitialAd: InterstitialAd) {
        if (DebugUtil.isDebug()) {
            // Only in debug builds does this walk each adapter response of the loaded ad.
            interstitialAd.responseInfo.adapterResponses.forEach {
                "AdMobInterstitial_${config.id()}"
                val adapterClassName = it.adapterClassName
                val error = it.adError
                "onAdLoaded: adapterResponse = $adapterClassName error = $error"
            }
        }
    }

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        // The ad unit id and tags below come from the inherited config, not the parameter, so this
        // call must come first.
        super.load(context, config, callback)
        "AdMobInterstitial_${this.config.id()}"
        "load: adUnitId = ${this.config.adUnitId()}"
        CoroutineLauncher.launch {
            InterstitialAd.load(
                context,
                this@AdMobInterstitial.config.adUnitId(),
                AdRequestFactory.createInterstitialRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        "AdMobInterstitial_${this@AdMobInterstitial.config.id()}"
                        "onAdFailedToLoad loadAdError = $loadAdError"
                        logFailedResponses(loadAdError)
                        // The SDK code and message are copied into AdError2, and the
                        // interstitialAd field keeps whatever it held before.
                        callback.onAdFailed(AdError2(loadAdError.code, loadAdError.message))
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        "AdMobInterstitial_${this@AdMobInterstitial.config.id()}"
                        this@AdMobInterstitial.interstitialAd = interstitialAd
                        logLoadedResponses(interstitialAd)
                        // The serving source name travels in AdInfo, so load listeners see it
                        // before any show.
                        callback.onAdLoaded(AdInfo(this@AdMobInterstitial, interstitialAd.getInterstitialSource()))
                    }
                }
            )
        }
    }

    override fun show(activity: Activity, callback: AdShowListener) {
        "AdMobInterstitial_${config.id()}"
        // This local copy is non-null in the branch below, and the listeners capture it.
        val interstitialAd = interstitialAd
        if (interstitialAd != null) {
            // Each paid event goes to both the show callback and PaidEventReporter with the same
            // scaled value from NumberRounder.scaleDownBy10.
            interstitialAd.onPaidEventListener = OnPaidEventListener {
                val valueMicros = NumberRounder.scaleDownBy10(it.valueMicros)
                callback.onPaidEvent(AdPaidInfo(valueMicros))
                // also report paid event
                PaidEventReporter.reportPaidEvent(valueMicros, it, interstitialAd)
            }
            // Both hooks are attached before show(activity) is called.
            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    callback.onAdClick()
                }

                override fun onAdDismissedFullScreenContent() {
                    "AdMobInterstitial_${config.id()}"
                    callback.onAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    "AdMobInterstitial_${config.id()}"
                    "onAdFailedToShowFullScreenContent adError = $adError"
                    // The SDK's adError is not passed on, so callers only get the default
                    // AdError2.
                    callback.onShowFailed(AdError2.Default.create())
                }

                override fun onAdImpression() {
                    "AdMobInterstitial_${config.id()}"
                    // Reads the source name from the same ad object that is being shown.
                    callback.onImpression(AdShowInfo(interstitialAd.getInterstitialSource()))
                }

                override fun onAdShowedFullScreenContent() {
                    "AdMobInterstitial_${config.id()}"
                }
            }
            // Called last so that both the paid listener and the content callback are already in
            // place.
            interstitialAd.show(activity)
        } else {
            // Reached when no load has succeeded yet.
            callback.onShowFailed(AdError2.Default.create())
        }
    }

    companion object
}
