package ads.callback

import ads.listener.AdEventListener
import app.ads.model.AdError2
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
    fun onRewardError(adError: AdError2) {}

    /** The names under which the network adapters report the same events. */
    fun onImpression(adShowInfo: AdShowInfo) = onAdShow(adShowInfo)
    fun onPaid(adPaidInfo: AdRevenue) = onAdPaid(adPaidInfo)
    fun onPaidEvent(adPaidInfo: AdRevenue) = onAdPaid(adPaidInfo)
    fun onError(adError: AdError2) = onAdShowError(adError)
    fun onShowFailed(adError: AdError2) = onAdShowError(adError)
    fun onRewardFailed(adError: AdError2) = onRewardError(adError)
}
