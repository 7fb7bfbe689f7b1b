/*
 * Stand-in for the LevelPlay SDK's interstitial (not served): loads from the stand-in's own state
 * and shows a plain placeholder over the activity.
 */
package com.unity3d.mediation.interstitial

import adstub.Placeholder
import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {}
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {}
    fun onAdClicked(adInfo: LevelPlayAdInfo) {}
    fun onAdClosed(adInfo: LevelPlayAdInfo) {}
}

class LevelPlayInterstitialAd(private val adUnitId: String) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private var loaded: LevelPlayAdInfo? = null

    fun setListener(listener: LevelPlayInterstitialAdListener?) {
        this.listener = listener
    }

    fun isAdReady(): Boolean = loaded != null

    fun loadAd() {
        val error = when {
            !LevelPlay.initialized -> LevelPlayAdError(adUnitId, 1, "LevelPlay not initialized")
            adUnitId.isBlank() -> LevelPlayAdError(adUnitId, 2, "Ad unit id is empty")
            else -> null
        }
        LevelPlay.deliver {
            if (error != null) {
                listener?.onAdLoadFailed(error)
            } else {
                val info = LevelPlayAdInfo(adUnitId, null)
                loaded = info
                listener?.onAdLoaded(info)
            }
        }
    }

    fun showAd(activity: Activity, placementName: String?) {
        val info = loaded?.let { LevelPlayAdInfo(it.adUnitId, placementName) }
        if (info == null) {
            listener?.onAdDisplayFailed(LevelPlayAdError(adUnitId, 3, "No ad to show"), LevelPlayAdInfo(adUnitId, placementName))
            return
        }
        // A shown ad is used up, as in the SDK.
        loaded = null
        Placeholder.show(activity, "Ad", onClick = { listener?.onAdClicked(info) }, onClose = { listener?.onAdClosed(info) }) {
            listener?.onAdDisplayed(info)
        }
    }

    companion object {
        /** No placement is capped by the stand-in. */
        @JvmStatic
        fun isPlacementCapped(placementName: String?): Boolean = false
    }
}
