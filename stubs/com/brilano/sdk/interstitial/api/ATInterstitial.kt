/*
 * Stand-in for the TopOn SDK's interstitial (not served): loads from the stand-in's own state and
 * shows a plain placeholder over the activity.
 */
package com.brilano.sdk.interstitial.api

import adstub.Placeholder
import android.app.Activity
import android.content.Context
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.ATAdStatusInfo
import com.brilano.sdk.core.api.ATSDK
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

class ATInterstitial(private val context: Context, private val placementId: String) {
    private var listener: ATInterstitialListener? = null
    private var loaded: ATAdInfo? = null

    val isAdReady: Boolean get() = loaded != null

    fun setAdListener(listener: ATInterstitialListener?) {
        this.listener = listener
    }

    fun checkAdStatus(): ATAdStatusInfo = ATAdStatusInfo(isAdReady, loaded)

    fun load() {
        val error = ATSDK.loadError(placementId)
        ATSDK.deliver {
            if (error != null) {
                listener?.onInterstitialAdLoadFail(error)
            } else {
                loaded = ATAdInfo(placementId, "Interstitial")
                listener?.onInterstitialAdLoaded()
            }
        }
    }

    fun show(activity: Activity) {
        val info = loaded ?: return
        // A shown ad is used up, as in the SDK.
        loaded = null
        Placeholder.show(activity, "Ad", onClick = { listener?.onInterstitialAdClicked(info) },
            onClose = { listener?.onInterstitialAdClose(info) }) {
            listener?.onInterstitialAdShow(info)
        }
    }
}
