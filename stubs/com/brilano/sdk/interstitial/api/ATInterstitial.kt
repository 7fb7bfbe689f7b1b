/*
 * Stand-in for the TopOn SDK's interstitial (not served): loads from the stand-in's own state and
 * shows a plain placeholder over the activity.
 */
package com.brilano.sdk.interstitial.api

import adstub.TopOnFullScreenAd
import android.content.Context
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(adError: AdError?)
    fun onInterstitialAdClicked(atAdInfo: ATAdInfo?)
    fun onInterstitialAdShow(atAdInfo: ATAdInfo?)
    fun onInterstitialAdClose(atAdInfo: ATAdInfo?)
    fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?)
    fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?)
    fun onInterstitialAdVideoError(adError: AdError?)
}

class ATInterstitial(private val context: Context, placementId: String) :
    TopOnFullScreenAd<ATInterstitialListener>(placementId, "Interstitial", "Ad") {
    override fun ATInterstitialListener.onLoaded() = onInterstitialAdLoaded()
    override fun ATInterstitialListener.onFailed(error: AdError) = onInterstitialAdLoadFail(error)
    override fun ATInterstitialListener.onShown(info: ATAdInfo) = onInterstitialAdShow(info)
    override fun ATInterstitialListener.onClicked(info: ATAdInfo) = onInterstitialAdClicked(info)
    override fun ATInterstitialListener.onClosed(info: ATAdInfo) = onInterstitialAdClose(info)
}
