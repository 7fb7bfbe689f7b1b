/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad (not served): loads from the stand-in's
 * own state; the placeholder grants its reward when the user closes it after it was shown.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

open class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class RewardedAd private constructor(val adUnitId: String) {
    val responseInfo: ResponseInfo = ResponseInfo.placeholder()
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        // As the SDK's, the ad opens on a later main-thread turn: a callback set after show() is told.
        MobileAds.deliver {
            MobileAds.showFullScreen(activity, "Rewarded ad", { fullScreenContentCallback }, onPaidEventListener) {
                listener.onUserEarnedReward(RewardItem(1, "reward"))
            }
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            MobileAds.load(adUnitId, callback) { RewardedAd(adUnitId) }
        }
    }
}
