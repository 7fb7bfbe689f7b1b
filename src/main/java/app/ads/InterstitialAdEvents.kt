/*
 * Four top-level functions mirror interstitial events (load, click, load failure, close); each
 * takes the listener and ad info but never forwards anything to that listener.
 */
package app.ads

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// Default interstitial listener callbacks; they intentionally do nothing.

fun onAdLoaded(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdClicked(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}

/**
 * Unlike the others, this one also receives the LevelPlayAdError describing the failed load.
 */
fun onAdLoadFailed(
    listener: LevelPlayInterstitialAdListener,
    error: LevelPlayAdError,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdClosed(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}
