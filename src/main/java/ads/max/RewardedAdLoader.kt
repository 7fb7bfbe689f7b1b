/*
 * Loads and shows an AppLovin MAX rewarded ad for a placement, turning MAX listener events into
 * the app's load and show callbacks. load sets a listener that stores the ad once it is ready.
 * show swaps in a second listener that reports display, click, failure and close, so show only
 * works after a successful load. On close, the user gets the reward only if the MAX reward event
 * came after a five-second timer had fired; that timer starts when the ad is displayed.
 */
package ads.max

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import ads.AdUnitIds
import ad.stats.AdConfig
import ad.stats.AdError
import ad.stats.AdInfo
import ad.stats.AdShowInfo
import ad.provider.AdRewardProvider
import ad.callback.AdLoadCallback
import ad.callback.AdShowCallback
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AppLovin 激励视频广告实现。
 */
class RewardedAdLoader : AdRewardProvider() {

    /**
     * Set only in the load listener's onAdLoaded. While it is null, show fails at once with
     * notLoaded.
     */
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * One Timer per loader, reused by every show. Its thread runs the five-second task that ends
     * the no-reward window.
     */
    private var timer: Timer = Timer()
    /**
     * The pending five-second task of the latest display. It is cancelled when another display
     * starts, so at most one such task is scheduled at a time.
     */
    private var timeoutTask: TimerTask? = null

    companion object {
    }

    /**
     * The placeCode is mapped through AdUnitIds to a MAX ad unit. loadAd starts the request only
     * after the listener below is attached, so no load event is missed.
     */
    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        super.load(context, config, callback)
        val adUnitId: String = AdUnitIds.getPlaceCode(config.placeCode)
        val description = adConfig.description
        "AppLovinReward_${adConfig.index}".logd { "load: adUnitId = $adUnitId description = $description" }
        val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdLoaded" }
                // The ad is stored only on success. onAdLoadFailed just forwards the MAX code and
                // message to callback.
                rewardedAd = maxRewardedAd
                callback.onAdLoaded(AdInfo(this@RewardedAdLoader))
            }

            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                "AppLovinReward_${adConfig.index}".logd { "onAdLoadFailed" }
                "onAdLoadFailed: error = $maxError".logd {}
                callback.onAdLoadFailed(AdError(maxError.code, maxError.message))
            }

            // During loading, the display, click, hide and reward events only log, because show
            // installs its own listener before displaying.
            override fun onAdDisplayed(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdDisplayed" }
            }

            override fun onAdHidden(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdHidden" }

            }

            override fun onAdClicked(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdClicked" }
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                "AppLovinReward_${adConfig.index}".logd { "onAdFailedToLoad" }
                "onAdFailedToLoad error = $maxError".logd {}
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                "AppLovinReward_${adConfig.index}".logd { "onUserRewarded" }
            }
        })
        maxRewardedAd.loadAd()
    }

    override fun show(activity: Activity, callback: AdShowCallback) {
        val maxRewardedAd = rewardedAd
        if (maxRewardedAd == null) {
            callback.onAdShowFailed(AdError.notLoaded())
            return
        }
        //展示不足5s不算奖励
        var adShowRewarded = false
        // Starts true and is set to false by the timer task five seconds after onAdDisplayed. It
        // is atomic because the Timer thread writes it while the SDK callbacks read it.
        val showingAdCountDown = AtomicBoolean(true)
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdLoaded" }
            }

            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                "AppLovinReward_${adConfig.index}".logd { "onAdLoadFailed" }
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdDisplayed" }
                callback.onAdShown(AdShowInfo())

                // Cancels any task left from an earlier display, then schedules a new one for 5000
                // ms that closes the no-reward window.
                timeoutTask?.cancel()
                val delay = TimeUnit.SECONDS.toMillis(5)
                val task = object : TimerTask() {
                    override fun run() {
                        showingAdCountDown.set(false)
                    }
                }
                timer.schedule(task, delay)
                timeoutTask = task
            }

            override fun onAdHidden(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdHidden" }
                // Example: a reward event at 3 s leaves adShowRewarded false, so closing reports
                // onRewardCancelled with notRewarded. A reward event at 6 s sets it, and closing
                // reports onRewarded.
                if (adShowRewarded) {
                    callback.onRewarded()
                } else {
                    callback.onRewardCancelled(AdError.notRewarded())
                }
            }

            override fun onAdClicked(maxAd: MaxAd) {
                "AppLovinReward_${adConfig.index}".logd { "onAdClicked" }
                callback.onAdClick()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                "AppLovinReward_${adConfig.index}".logd { "onAdFailedToLoad" }
                "onAdFailedToLoad error = $maxError".logd {}
                callback.onAdShowFailed(AdError(maxError.code, maxError.message))
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                "AppLovinReward_${adConfig.index}".logd { "onAdClosed" }
                // A reward event that arrives while the flag is still true is dropped, and it is
                // not checked again later.
                if (!showingAdCountDown.get()) {
                    adShowRewarded = true
                }
            }
        })
        // adConfig.description is passed as the placement argument of showAd.
        maxRewardedAd.showAd(adConfig.description, activity)
    }

}
