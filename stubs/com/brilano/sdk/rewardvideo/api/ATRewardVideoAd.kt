/*
 * Stand-in for the TopOn SDK's rewarded video (not served): loads from the stand-in's own state;
 * the placeholder grants its reward when the user closes it after it was shown.
 */
package com.brilano.sdk.rewardvideo.api

import adstub.Placeholder
import android.app.Activity
import android.content.Context
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.ATAdStatusInfo
import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.core.api.AdError

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(adError: AdError?)
    fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayFailed(adError: AdError?, atAdInfo: ATAdInfo?)
    fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo?)
    fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?)
    fun onReward(atAdInfo: ATAdInfo?)
}

class ATRewardVideoAd(private val context: Context, private val placementId: String) {
    private var listener: ATRewardVideoListener? = null
    private var loaded: ATAdInfo? = null

    val isAdReady: Boolean get() = loaded != null

    fun setAdListener(listener: ATRewardVideoListener?) {
        this.listener = listener
    }

    fun checkAdStatus(): ATAdStatusInfo = ATAdStatusInfo(isAdReady, loaded)

    fun load() {
        val error = ATSDK.loadError(placementId)
        ATSDK.deliver {
            if (error != null) {
                listener?.onRewardedVideoAdFailed(error)
            } else {
                loaded = ATAdInfo(placementId, "RewardedVideo")
                listener?.onRewardedVideoAdLoaded()
            }
        }
    }

    fun show(activity: Activity) {
        val info = loaded ?: return
        loaded = null
        Placeholder.show(activity, "Rewarded ad", onClick = { listener?.onRewardedVideoAdPlayClicked(info) },
            onClose = {
                listener?.onRewardedVideoAdPlayEnd(info)
                listener?.onReward(info)
                listener?.onRewardedVideoAdClosed(info)
            }) {
            listener?.onRewardedVideoAdPlayStart(info)
        }
    }
}
