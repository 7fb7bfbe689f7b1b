package ads.callback

import ads.listener.AdEventListener
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo

/**
 * Show events of a full-screen ad (splash, interstitial, rewarded).
 */
interface AdShowCallback : AdEventListener {
    fun onAdShow(adShowInfo: AdShowInfo) {}
    fun onAdPaid(adPaidInfo: AdRevenue) {}
    fun onAdClick() {}
    fun onAdDismissed() {}
    fun onRewarded() {}
    fun onRewardError(adError: app.ads.model.AdError2) {}
}
