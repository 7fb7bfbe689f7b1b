package app.ads.admob

import ad.cache.MoneyUtil
import android.app.Activity
import android.content.Context
import ads.base.BaseAdNetwork
import ads.callback.AdShowCallback
import ads.listener.LoadCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.PreloadedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * AdMob's full-screen ad for the splash channel (places 1, 2, 3, 8, 13, 14): an interstitial
 * loaded for the config's unit and shown once over the activity.
 */
class AdMobSplash : BaseAdNetwork() {
    private var interstitialAd: InterstitialAd? = null

    override val isLoadSuccess: Boolean get() = interstitialAd != null

    override fun loadAd(context: Context, config: PreloadedAd, callback: LoadCallback) {
        callback.onAdStartLoad()
        InterstitialAd.load(context, config.adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                callback.onAdLoaded(AdInfo(this@AdMobSplash, getAdSourceName(ad)))
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                callback.onAdFailedToLoad(AdError2(loadAdError.code, loadAdError.message))
            }
        })
    }

    override fun showAd(activity: Activity, callback: AdShowCallback) {
        val ad = interstitialAd
        if (ad == null) {
            callback.onAdShowError(AdError2.notLoaded())
            return
        }
        ad.setOnPaidEventListener { adValue ->
            val revenue = MoneyUtil.fromTenths(adValue.valueMicros)
            callback.onAdPaid(AdRevenue(revenue))
            AdRevenueReporter.reportAdRevenue(revenue, adValue, ad)
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() = callback.onAdShow(AdShowInfo(getAdSourceName(ad)))

            override fun onAdClicked() = callback.onAdClick()

            override fun onAdDismissedFullScreenContent() {
                // A shown interstitial cannot be shown again.
                interstitialAd = null
                callback.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) =
                callback.onAdShowError(AdError2(adError.code, adError.message))
        }
        ad.show(activity)
    }
}
