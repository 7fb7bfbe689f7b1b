/*
 * Stand-in for the TopOn SDK's rewarded video (not served): loads from the stand-in's own state;
 * the placeholder grants its reward when the user closes it after it was shown.
 */
package com.brilano.sdk.rewardvideo.api

import adstub.TopOnFullScreenAd
import android.content.Context
import com.brilano.sdk.core.api.ATAdInfo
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

class ATRewardVideoAd(private val context: Context, placementId: String) :
    TopOnFullScreenAd<ATRewardVideoListener>(placementId, "RewardedVideo", "Rewarded ad") {
    override fun ATRewardVideoListener.onLoaded() = onRewardedVideoAdLoaded()
    override fun ATRewardVideoListener.onFailed(error: AdError) = onRewardedVideoAdFailed(error)
    override fun ATRewardVideoListener.onShown(info: ATAdInfo) = onRewardedVideoAdPlayStart(info)
    override fun ATRewardVideoListener.onClicked(info: ATAdInfo) = onRewardedVideoAdPlayClicked(info)
    override fun ATRewardVideoListener.onClosed(info: ATAdInfo) {
        onRewardedVideoAdPlayEnd(info)
        onReward(info)
        onRewardedVideoAdClosed(info)
    }
}
