/*
 * Loads and shows AppLovin MAX interstitials for one placement configuration, and adds a text dump
 * of MAX waterfalls plus a loggable ad snapshot. load builds a new MaxInterstitialAd and keeps it
 * in the field only once MAX reports it loaded, handing the caller an AdInfo with network and
 * revenue. show then reuses that stored ad and replaces the load listener with one that forwards
 * clicks, impressions, dismissals, show failures and paid revenue to the display callback. show
 * needs an earlier successful load, otherwise it reports not ready. The companion helpers are also
 * used by the native provider for logging.
 */
package ads.applovin

import android.app.Activity
import android.content.Context
import android.os.BaseBundle
import ads.base.AdProviderBase
import ads.callback.AdShowCallback as AdDisplayCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import ads.AdUnitIds
import ad.cache.MoneyUtil
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

class InterstitialAdProvider : AdProviderBase() {

    /**
     * The last ad that finished loading; it stays null until the first onAdLoaded, and show reads
     * it.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)
        // The ad unit comes from AdUnitIds through the placement id, while the description logged
        // here is the configuration's own adUnitId.
        val adUnitId = AdUnitIds.getPlaceCode(config.showPlaceId)
        val description = config().adUnitId
        val tag = "AppLovinInterstitial_${config().displayPlaceId}"
        logger.d(tag) {
            "load: adUnitId = $adUnitId description = $description"
        }
        // A fresh ad object is made on each call; the local name shadows the field, so the
        // callbacks below refer to this new ad and only onAdLoaded copies it into the field.
        val interstitialAd = MaxInterstitialAd(adUnitId)
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdLoaded"
                }
                logger.d(tag) {
                    "onAdLoaded"
                }
                logger.d {
                    "onAdLoaded: waterfall = ${ad.waterfall?.format()}"
                }
                // The previously stored ad is destroyed before the new one is kept, so each
                // provider holds at most one loaded interstitial.
                this@InterstitialAdProvider.interstitialAd?.destroy()
                this@InterstitialAdProvider.interstitialAd = interstitialAd
                val network = ad.networkName
                // MAX reports revenue as a Double, which is converted with MoneyUtil.toMicros
                // before it is passed on in AdInfo.
                val revenue = MoneyUtil.toMicros(ad.revenue)
                callback.onLoaded(AdInfo(this@InterstitialAdProvider, network, revenue))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdFailedToLoad error = $error"
                }
                logger.d(tag) {
                    "onAdFailedToLoad"
                }
                logger.d {
                    "onAdFailedToLoad: waterfall = ${error.waterfall?.format()}"
                }
                val error = AdError2(error.code, error.message)
                // This destroys the ad that failed, not the stored field, so an ad loaded earlier
                // stays usable.
                interstitialAd.destroy()
                callback.onLoadFailed(error)
            }

            override fun onAdClicked(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdClicked"
                }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdDisplayed"
                }
            }

            override fun onAdHidden(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdHidden"
                }
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdDisplayFailed error = $error"
                }
            }
        })
        interstitialAd.loadAd()
    }

    override fun show(activity: Activity, callback: AdDisplayCallback) {

        val tag = "AppLovinInterstitial_${config().displayPlaceId}"
        logger.d(tag) {
            "show"
        }
        val ad = interstitialAd
        // When no load has succeeded yet, the caller gets AdError2.notReady and nothing is shown.
        if (ad == null) {
            callback.onShowFailed(
                AdError2.notReady()
            )
            return
        }
        // The revenue listener is set at show time because it needs this activity and callback;
        // each paid event is reported once to the callback and once to AdRevenueTracker with the
        // same micros value.
        ad.setRevenueListener { ad ->
            logger.d {
                "onAdRevenuePaid: ${MMaxAd(ad)}"
            }
            val revenue = MoneyUtil.toMicros(ad.revenue)
            callback.onAdPaid(AdRevenue(revenue))
            AdRevenueTracker.instance.trackImpression(activity, ad, revenue)
        }

        // This listener replaces the one installed in load, so from here on load events for this
        // ad only log and the load callback no longer hears from it.
        ad.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdLoaded"
                }
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdLoadFailed"
                }
            }

            override fun onAdClicked(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdClicked"
                }
                callback.onAdClick()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                logger.d {
                    "onAdDisplayed: ${MMaxAd(ad)}"
                }
                // The impression is reported with the name of the network that served the ad.
                callback.onAdShow(AdShowInfo(ad.networkName))
            }

            override fun onAdHidden(ad: MaxAd) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdHidden"
                }
                callback.onAdDismissed()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                val tag = "AppLovinInterstitial_${config().displayPlaceId}"
                logger.d(tag) {
                    "onAdDisplayFailed: error = $error"
                }
                callback.onShowFailed(AdError2(error.code, error.message))
            }
        })

        // The configuration's adUnitId is passed as the placement argument of showAd.
        ad.showAd(config().adUnitId, activity)
    }

    companion object {
        /** Readable dump of a MAX waterfall, one block per network response. */
        fun MaxAdWaterfallInfo.format(): String = buildString {
            appendLine("========== AppLovin Waterfall ==========")
            appendLine("Waterfall: ${this@format.name}")
            appendLine("Test Name: ${this@format.testName}")
            appendLine("Total Latency: ${this@format.latencyMillis}ms")
            appendLine("Network Responses: ${this@format.networkResponses.size}")
            // Responses are numbered from one, so the first network prints as [1].
            this@format.networkResponses.forEachIndexed { index, info ->
                val mediatedNetwork = info.mediatedNetwork
                val credentials: BaseBundle? = info.credentials
                val error = info.error
                appendLine()
                appendLine("--- [${index + 1}] ---")
                appendLine("Network: ${mediatedNetwork.name}")
                appendLine("Adapter: ${mediatedNetwork.adapterClassName}")
                appendLine("Adapter Version: ${mediatedNetwork.adapterVersion}")
                appendLine("SDK Version: ${mediatedNetwork.sdkVersion}")
                appendLine("Load State: ${info.adLoadState}")
                appendLine("Bidding: ${info.isBidding}")
                appendLine("Latency: ${info.latencyMillis}ms")
                appendLine("Credentials:")
                // Credentials may be null; the heading is then printed with nothing under it.
                credentials?.keySet()?.forEach { key ->
                    appendLine("  $key: ${credentials.get(key)}")
                }
                // The error block is added only for responses that carry an error.
                if (error != null) {
                    appendLine("Error:")
                    appendLine("  MAX Code: ${error.code}")
                    appendLine("  MAX Message: ${error.message}")
                    appendLine("  Network Code: ${error.mediatedNetworkErrorCode}")
                    appendLine("  Network Message: ${error.mediatedNetworkErrorMessage}")
                }
            }
            appendLine("========================================")
        }

        /** Snapshot of the MaxAd fields worth logging. */
        class MMaxAd(maxAd: MaxAd) {
            private val networkPlacement: String? = maxAd.networkPlacement
            private val adReviewCreativeId: String? = maxAd.adReviewCreativeId
            private val adUnitId: String? = maxAd.adUnitId
            private val dspId: String? = maxAd.dspId
            private val dspName: String? = maxAd.dspName
            private val networkName: String? = maxAd.networkName
            private val placement: String? = maxAd.placement
            private val revenue: Double = maxAd.revenue
            private val revenuePrecision: String? = maxAd.revenuePrecision

            override fun toString(): String {
                // Some fields are quoted and others are not, and a null field prints as the text
                // null.
                return "MMaxAd(networkPlacement='$networkPlacement', adReviewCreativeId=$adReviewCreativeId, " +
                    "adUnitId='$adUnitId', dspId=$dspId, dspName=$dspName, networkName='$networkName', " +
                    "placement='$placement', revenue=$revenue, revenuePrecision='$revenuePrecision')"
            }
        }
    }
}
