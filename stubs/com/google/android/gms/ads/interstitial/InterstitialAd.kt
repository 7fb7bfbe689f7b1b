/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (not served): loads from the stand-in's
 * own state and shows a plain placeholder over the activity.
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

open class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(val adUnitId: String) {
    val responseInfo: ResponseInfo = ResponseInfo.placeholder()
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null
    private var shown = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun show(activity: Activity) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError(1, "The ad has already been shown", "com.google.android.gms.ads"))
            return
        }
        shown = true
        MobileAds.showFullScreen(activity, "Ad", { callback }, paidListener)
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            MobileAds.load(adUnitId, callback) { InterstitialAd(adUnitId) }
        }
    }
}
