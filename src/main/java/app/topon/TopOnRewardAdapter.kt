/*
 * Wraps a TopOn rewarded video ad behind the app's BaseAdNetwork interface. loadAd must run first:
 * it creates the SDK ad, stores it in rewardVideoAd and attaches a listener that turns load
 * success or failure into LoadCallback calls, and isReady and getRevenue then read that stored ad.
 * showAd swaps in a second listener that forwards impression, revenue, click, dismissal and reward
 * outcome to an AdShowCallback, so load events arriving after that point no longer reach the
 * LoadCallback. A flag local to each showAd call records whether onReward fired before the ad
 * closed.
 */
package app.topon

import ad.cache.logd
import android.app.Activity
import android.content.Context
import ads.base.BaseAdNetwork
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import ad.cache.MoneyUtil
import app.util.text.orDefault
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError
import com.brilano.sdk.rewardvideo.api.ATRewardVideoAd
import com.brilano.sdk.rewardvideo.api.ATRewardVideoListener

class TopOnRewardAdapter : BaseAdNetwork() {
    /**
     * Null until loadAd runs; each loadAd call replaces it with a new SDK ad.
     */
    private var rewardVideoAd: ATRewardVideoAd? = null
    /**
     * Returns -1.0 before any load; afterwards the value comes from RevenueUtil.getRevenue on the
     * ad's top ad info, which may take the reflection path for networkFirmId 2.
     */
    override fun getRevenue(): Double {
        val ad = rewardVideoAd
        return ad?.let {
            val topAdInfo = it.rewardVideoTopAdInfo()
            RevenueUtil.getRevenue(topAdInfo, adConfig)
        } ?: -1.0
    }

    override fun isReady(): Boolean {
        val ad = rewardVideoAd
        // Needs both a stored ad and the SDK's ready flag, so a pending or failed load reports
        // false.
        return ad != null && ad.isAdReady
    }

    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        // adConfig is read only after the base loadAd has run with the given config.
        super.loadAd(context, config, callback)
        logd("TopOnReward_${adConfig.displayPlaceId}") { "load: adUnitId = ${adConfig.adUnitId}" }
        val rewardVideoAd = ATRewardVideoAd(context, adConfig.adUnitId)
        this.rewardVideoAd = rewardVideoAd
        // The listener uses the local rewardVideoAd, so it keeps reading the ad made by this call
        // even if a later loadAd replaces the field.
        rewardVideoAd.setAdListener(object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdLoaded" }
                // A null ad status or top ad info still yields an AdInfo, with an empty network
                // name and the ecpm fallback revenue.
                val topAdInfo = rewardVideoAd.checkAdStatus()?.atTopAdInfo
                val revenue = RevenueUtil.getRevenue(topAdInfo, adConfig)
                logd("TopOnReward_${adConfig.displayPlaceId}") {
                    val adStatus = rewardVideoAd.checkAdStatus()
                    val ecpm = topAdInfo?.ecpm
                    "onRewardedVideoAdLoaded: mRewardVideoAd = $rewardVideoAd \n$adStatus \n$topAdInfo \n$ecpm"
                }
                callback.onLoaded(
                    AdInfo(
                        this@TopOnRewardAdapter,
                        topAdInfo?.networkName.orDefault(""),
                        revenue
                    )
                )
            }

            override fun onRewardedVideoAdFailed(adError: AdError?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdFailed: adError = ${adError?.fullErrorInfo}" }
                // The SDK error is only logged; the callback gets a generic load-failed error.
                callback.onLoadFailed(AdError2.loadFailed())
            }

            // Playback events are only logged during the load phase; showAd replaces this listener
            // before playback.
            override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayStart: atAdInfo = $atAdInfo " }
            }

            override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayEnd: atAdInfo = $atAdInfo " }
            }

            override fun onRewardedVideoAdPlayFailed(adError: AdError?, atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayFailed: adError = ${adError?.fullErrorInfo} atAdInfo = $atAdInfo" }
            }

            override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdClosed: atAdInfo = $atAdInfo " }
            }

            override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayClicked: atAdInfo = $atAdInfo " }
            }

            override fun onReward(atAdInfo: ATAdInfo?) {
                logd("TopOnReward_${adConfig.displayPlaceId}") { "onReward: atAdInfo = $atAdInfo" }
            }
        })
        // The listener is attached before load, so the loaded or failed event reaches the callback
        // above.
        rewardVideoAd.load()
    }

    override fun showAd(activity: Activity, callback: AdShowCallback) {
        val ad = rewardVideoAd
        if (ad != null) {
            // Captured by the listener below; set by onReward and read on close, and fresh for
            // each showAd call.
            var rewarded = false
            ad.setAdListener(object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdLoaded" }
                }

                override fun onRewardedVideoAdFailed(adError: AdError?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdFailed: adError = ${adError?.fullErrorInfo}" }
                }

                override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayStart: atAdInfo = $atAdInfo" }
                    // Revenue here is the play-start ad info's ecpm through toPercent, not the
                    // reflection path of getRevenue; the same value goes to onPaid and
                    // reportImpression.
                    callback.onImpression(AdShowInfo(atAdInfo?.networkName.orDefault("")))
                    val revenue = MoneyUtil.toPercent(atAdInfo?.ecpm)
                    callback.onPaid(AdRevenue(revenue))
                    RevenueUtil.reportImpression(activity, atAdInfo, revenue)
                }

                override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayEnd: atAdInfo = $atAdInfo " }
                }

                override fun onRewardedVideoAdPlayFailed(adError: AdError?, atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayFailed: adError = ${adError?.fullErrorInfo} atAdInfo = $atAdInfo" }
                    // A play failure reports onRewardFailed at once, apart from the close handling
                    // below.
                    callback.onRewardFailed(AdError2.playFailed())
                }

                override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdClosed: atAdInfo = $atAdInfo " }
                    // Dismissal is reported before the reward outcome. Example: onReward fired and
                    // then the ad closed, so the callback sees onAdDismissed then onRewarded;
                    // closing without onReward gives onAdDismissed then onRewardFailed.
                    callback.onAdDismissed()
                    if (rewarded) {
                        callback.onRewarded()
                    } else {
                        callback.onRewardFailed(AdError2.playFailed())
                    }
                }

                override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onRewardedVideoAdPlayClicked: atAdInfo = $atAdInfo " }
                    callback.onAdClick()
                }

                override fun onReward(atAdInfo: ATAdInfo?) {
                    logd("TopOnReward_${adConfig.displayPlaceId}") { "onReward: atAdInfo = $atAdInfo" }
                    rewarded = true
                }

            })
            // The listener is set before show so playback events reach this call's callback.
            ad.show(activity)
            // Called right after show returns, with an empty AdShowInfo, separately from the
            // onImpression sent at play start.
            callback.onImpression(AdShowInfo())
        } else {
            // Without a loaded ad the show fails at once and no SDK call is made.
            callback.onShowFailed(AdError2.notLoaded())
        }
    }

    companion object
}
