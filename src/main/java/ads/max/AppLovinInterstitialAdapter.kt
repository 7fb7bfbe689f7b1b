/*
 * Loads and shows AppLovin MAX interstitials for the ad base classes. Each load call builds a new
 * MaxInterstitialAd whose listener reports only load success or failure; a success makes that ad
 * the stored one and destroys the ad stored before it. show then swaps in a second listener that
 * forwards display, dismissal, click and display errors to the show callback, attaches a revenue
 * listener, and shows the stored ad, or reports not ready when nothing has loaded. The stored
 * interstitialAd is the only state shared between the two phases.
 */
package ads.max

import android.app.Activity
import android.content.Context
import ad.stats.AdConfig
import ad.stats.AdError
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.LoadedAdInfo
import adbase.InterstitialAdLoader
import adcallback.AdLoadCallback
import adcallback.AdShowListener
import ads.AdUnitIds
import ads.NumberRounder
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.galtenor.app.util.AppLogger

/**
 * AppLovin (MAX) 插屏广告适配器。
 */
class AppLovinInterstitialAdapter : InterstitialAdLoader() {


    /**
     * Last successfully loaded interstitial: it is set only in the load listener's onAdLoaded and
     * read by show, so a failed load never replaces it.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    companion object {
        /**
         * Copies selected MaxAd fields at construction, for log text only; it is built inside
         * lambdas, so the copy happens only if such a lambda is invoked.
         */
        class AdInfo(maxAd: MaxAd) {
            private val networkPlacement = maxAd.networkPlacement
            private val adReviewCreativeId = maxAd.adReviewCreativeId
            private val adUnitId = maxAd.adUnitId
            private val dspId = maxAd.dspId
            private val dspName = maxAd.dspName
            private val networkName = maxAd.networkName
            private val placement = maxAd.placement
            private val revenue = maxAd.revenue
            private val revenuePrecision = maxAd.revenuePrecision
            override fun toString(): String {
                return "MMaxAd(networkPlacement='$networkPlacement', adReviewCreativeId=$adReviewCreativeId, adUnitId='$adUnitId', dspId=$dspId, dspName=$dspName, networkName='$networkName', placement='$placement', revenue=$revenue, revenuePrecision='$revenuePrecision')"
            }
        }
    }

    // 收益回调：回传缩放后的收益并上报展示
    private fun reportAdRevenue(callback: AdShowListener, activity: Activity, maxAd: MaxAd) {
        // The show callback and AdRevenueTracker receive the same scaled value, so both see one
        // figure per revenue event.
        val message = { "onAdRevenuePaid: ${AdInfo(maxAd)}" }
        val revenueForTrack = maxAd.revenue
        val scaledRevenueForTrack = NumberRounder.scaleBy100000(revenueForTrack)
        callback.onPaid(AdPaidInfo(scaledRevenueForTrack))
        AdRevenueTracker.trackImpression(activity, maxAd, scaledRevenueForTrack)
    }

    // 仅拼接日志文本，不输出
    private fun logWaterfallOnLoaded(maxAd: MaxAd) {
        if (AppLogger.isEnabled()) {
            val responses = maxAd.waterfall?.networkResponses
            if (responses != null) {
                for (response in responses) {
                    val tag = "AppLovinInterstitial_${config.id}"
                    val message = "onAdLoaded: adapterResponse = ${response.mediatedNetwork.adapterClassName} " + "error = ${response.error}"
                }
            }
        }
    }

    // 仅拼接日志文本，不输出
    private fun logWaterfallOnLoadFailed(error: MaxError) {
        if (AppLogger.isEnabled()) {
            val responses = error.waterfall?.networkResponses
            if (responses != null) {
                for (response in responses) {
                    val tag = "AppLovinInterstitial_${config.id}"
                    val message = "onAdFailedToLoad: adapterResponse = ${response.mediatedNetwork.adapterClassName} " + "error = ${response.error}"
                }
            }
        }
    }

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        super.load(context, config, callback)
        val adUnitId = AdUnitIds.getPlaceCode(config.placeCode)
        val placement = this.config.description
        val tag = "AppLovinInterstitial_${this.config.id}"
        val message = "load: adUnitId = $adUnitId description = $placement"
        // Each call creates a fresh MaxInterstitialAd, and the listener captures that instance, so
        // callbacks from one load never touch another load's object.
        val interstitialAd = MaxInterstitialAd(adUnitId)
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
                // The stored ad is swapped before callback.onAdLoaded, so a caller that shows from
                // inside that callback gets this new ad; the previous ad is destroyed unless it is
                // the same object.
                val previousAd = this@AppLovinInterstitialAdapter.interstitialAd
                this@AppLovinInterstitialAdapter.interstitialAd = interstitialAd
                if (previousAd != null && previousAd !== interstitialAd) previousAd.destroy()
                
                logWaterfallOnLoaded(maxAd)
                callback.onAdLoaded(LoadedAdInfo(this@AppLovinInterstitialAdapter, maxAd.networkName, NumberRounder.scaleBy100000(maxAd.revenue)))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
                val message = "onAdFailedToLoad error = $error"
                
                logWaterfallOnLoadFailed(error)
                // Only the failed new instance is destroyed, after the caller has been told; any
                // earlier stored ad stays ready for show.
                callback.onAdLoadFailed(AdError(error.code, error.message))
                interstitialAd.destroy()
            }

            // Display, hide and click events are not forwarded here, because show replaces this
            // listener before it calls showAd.
            override fun onAdDisplayed(maxAd: MaxAd) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
                
            }

            override fun onAdHidden(maxAd: MaxAd) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
            }

            override fun onAdClicked(maxAd: MaxAd) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
                
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                val tag = "AppLovinInterstitial_${this@AppLovinInterstitialAdapter.config.id}"
                val message = "onAdDisplayFailed error = $error"
                
            }
        })
        interstitialAd.loadAd()
    }

    override fun show(activity: Activity, callback: AdShowListener) {
        val tag = "AppLovinInterstitial_${config.id}"
        val interstitial = this.interstitialAd
        if (interstitial != null) {
            // The revenue and display listeners are bound to this show's callback and activity,
            // replacing those set by load or by an earlier show.
            interstitial.setRevenueListener { ad -> reportAdRevenue(callback, activity, ad) }
            interstitial.setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    val tag = "AppLovinInterstitial_${config.id}"
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    val tag = "AppLovinInterstitial_${config.id}"
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    val message = { "onAdDisplayed: ${AdInfo(ad)}" }
                    // Shown is reported from the SDK's display event, separately from revenue,
                    // which arrives through the revenue listener.
                    callback.onAdShown(AdShowInfo(ad.networkName))
                }

                override fun onAdHidden(ad: MaxAd) {
                    val tag = "AppLovinInterstitial_${config.id}"
                    callback.onAdDismissed()
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    val tag = "AppLovinInterstitial_${config.id}"
                    callback.onAdClick()
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    val tag = "AppLovinInterstitial_${config.id}"
                    val message = "onAdDisplayFailed: error = $error"
                    callback.onError(AdError(error.code, error.message))
                }
            })
            // config.description is passed as the placement, the same value that load reads as its
            // placement.
            interstitial.showAd(config.description, activity)
        } else {
            // With no successful load yet, the caller gets a not-ready error and no SDK call is
            // made.
            callback.onError(AdError.notReady())
        }
    }
}
