/*
 * Wraps a rewarded ad as an ad network. loadAd requests a RewardedAd on the main thread and keeps
 * it in rewardedAd. showAd takes the stored ad, clears the field, and forwards paid, click,
 * impression, dismiss and error events to the caller's AdShowCallback. A flag set by the reward
 * listener is read on dismissal to choose between onRewarded and onRewardFailed. A successful load
 * must come before showAd; otherwise showAd reports notLoaded.
 */
package app.ads.admob

import ad.cache.MoneyUtil
import android.app.Activity
import android.content.Context
import ads.base.BaseAdNetwork
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import ads.manager.AdMobManager
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import app.util.text.launchMain
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobReward : BaseAdNetwork() {
    /**
     * Holds the last loaded ad until showAd takes it. It is null before a successful load and
     * after each show attempt.
     */
    private var rewardedAd: RewardedAd? = null

    companion object {

        private fun reportPaidEvent(
            callback: AdShowCallback,
            rewardedAd: RewardedAd,
            adValue: AdValue
        ) {
            // The paid event's micro value goes through MoneyUtil.fromTenths once. The same amount
            // then goes both to the caller's onPaid and to AdRevenueReporter, along with the raw
            // AdValue and the ad.
            val revenueUsd = MoneyUtil.fromTenths(adValue.valueMicros)

            callback.onPaid(AdRevenue(revenueUsd))

            AdRevenueReporter.reportAdRevenue(
                revenueUsd = revenueUsd,
                adValue = adValue,
                rewardedAd
            )
        }
    }

    // Log output is not printed; only the tag and the message are built.
    private fun tag(message: () -> String = { "" }) {
        "AdMobReward_${adConfig.displayPlaceId}"
        message()
    }

    // Builds the tag; the message is only wrapped and never evaluated.
    private fun tagOnce(message: () -> String) = tag()

    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        // The base class handling runs before adConfig is read below.
        super.loadAd(context, config, callback)

        val adUnitId = adConfig.adUnitId
        tag { "load: adUnitId = $adUnitId" }

        // The load call runs inside launchMain. Results arrive only through the callback object
        // below.
        launchMain {
            RewardedAd.load(
                context,
                adConfig.adUnitId,
                AdMobManager.createAdRequest(),
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        tag { "onAdFailedToLoad loadAdError = $loadAdError" }
                        tagOnce { "onAdFailedToLoad: responseInfo = ${loadAdError.responseInfo}" }

                        // The SDK's load error code and message are repackaged as AdError2, so the
                        // callback receives the same error type as for show failures.
                        callback.onError(AdError2(loadAdError.code, loadAdError.message))
                    }

                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        tag()
                        tagOnce { "onAdLoaded: responseInfo = ${rewardedAd.responseInfo}" }

                        // Storing the ad here is what lets a later showAd succeed. A newer load
                        // overwrites any ad that has not yet been shown.
                        this@AdMobReward.rewardedAd = rewardedAd
                        callback.onLoaded(AdInfo(this@AdMobReward, getAdSourceName(rewardedAd)))
                    }
                })
        }
    }

    override fun showAd(activity: Activity, callback: AdShowCallback) {
        tag()
        val ad = rewardedAd
        if (ad != null) {
            // The field is cleared before showing, so a second showAd for the same load reports
            // notLoaded and does not show the ad twice.
            rewardedAd = null
            // The reward listener sets this flag and it is read on dismissal. It stays false if
            // the ad is closed before the reward is earned.
            var rewarded = false

            ad.onPaidEventListener = OnPaidEventListener { adValue ->
                reportPaidEvent(callback, ad, adValue)
            }

            ad.show(activity) {
                rewarded = true
            }

            // handle event
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    callback.onAdClick()
                }

                // Dismissal is reported first, then the reward outcome. If rewarded is true,
                // onRewarded is called; if false, onRewardFailed is called with notRewarded.
                override fun onAdDismissedFullScreenContent() {
                    tag()
                    callback.onAdDismissed()

                    tag { "onAdDismissedFullScreenContent: rewarded = $rewarded" }
                    if (rewarded) callback.onRewarded()
                    else callback.onRewardFailed(AdError2.notRewarded())
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    tag { "onAdFailedToShowFullScreenContent: adError = $adError" }
                    callback.onError(AdError2(adError.code, adError.message))
                }

                override fun onAdImpression() {
                    callback.onImpression(AdShowInfo(getAdSourceName(ad)))
                }

                override fun onAdShowedFullScreenContent() {
                    tag()
                    // Called when ad is shown.
                }
            }
        } else {
            // Reached when nothing was loaded, or when an earlier showAd already consumed the
            // loaded ad.
            callback.onShowFailed(AdError2.notLoaded())
        }
    }
}
