package app.ads.admob

import ads.callback.AdShowCallback
import app.ads.model.AdError2
import app.ads.model.AdShowInfo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * Hands the full-screen events of one shown AdMob interstitial to the show callback.
 */
class AdMobInterstitialFullScreenCallback(
    private val callback: AdShowCallback,
    private val provider: AdMobInterstitial,
    private val ad: InterstitialAd,
) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = callback.onAdShow(AdShowInfo(getAdSourceName(ad)))

    override fun onAdClicked() = callback.onAdClick()

    override fun onAdDismissedFullScreenContent() = callback.onAdDismissed()

    override fun onAdFailedToShowFullScreenContent(adError: AdError) =
        callback.onAdShowError(AdError2(adError.code, adError.message))
}
