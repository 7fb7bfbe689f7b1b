/*
 * Stand-in for AppLovin MAX's interstitial and rewarded ads (see com/applovin/mediation/MaxAd.kt):
 * loaded from the stand-in's own state and shown as a plain placeholder over the activity; the
 * rewarded placeholder grants its reward when the user closes it.
 */
package com.applovin.mediation.ads

import adstub.Placeholder
import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.MaxStandIn

open class MaxInterstitialAd(private val adUnitId: String) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded = false

    val isReady: Boolean get() = loaded

    fun setListener(listener: MaxAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        val error = MaxStandIn.loadError(adUnitId)
        MaxStandIn.deliver {
            if (error != null) {
                listener?.onAdLoadFailed(adUnitId, error)
            } else {
                loaded = true
                listener?.onAdLoaded(MaxAd(adUnitId, null))
            }
        }
    }

    fun showAd(placement: String?, activity: Activity) {
        val ad = MaxAd(adUnitId, placement)
        if (!loaded) {
            listener?.onAdDisplayFailed(ad, MaxError(-3, "No ad to show"))
            return
        }
        // A shown ad is used up, as in the SDK.
        loaded = false
        Placeholder.show(activity, label(), onClick = { listener?.onAdClicked(ad) }, onClose = { onClosed(ad) }) {
            listener?.onAdDisplayed(ad)
            revenueListener?.onAdRevenuePaid(ad)
        }
    }

    fun destroy() = Unit

    internal open fun label(): String = "Ad"

    internal open fun onClosed(ad: MaxAd) {
        listener?.onAdHidden(ad)
    }

    internal fun listener(): MaxAdListener? = listener
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxInterstitialAd(adUnitId) {
    override fun label(): String = "Rewarded ad"

    override fun onClosed(ad: MaxAd) {
        (listener() as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward("reward", 1))
        super.onClosed(ad)
    }

    companion object {
        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = MaxRewardedAd(adUnitId)
    }
}
