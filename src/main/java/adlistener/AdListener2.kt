package adlistener

import android.view.ViewGroup
import ads.listener.AdEventListener
import app.ads.model.AdError2
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo

/**
 * Show events of a banner: the network hands over the banner view to be placed in the screen.
 */
interface AdListener2 : AdEventListener {
    fun onAdShow(adShowInfo: AdShowInfo) {}
    fun onAdPaid(adPaidInfo: AdRevenue) {}
    fun onAdInfoRelease(viewGroup: ViewGroup) {}
    override fun onAdShowError(adError: AdError2) {}
    fun onAdClick() {}

    /** The names under which the network adapters report the same events. */
    fun onViewReady(viewGroup: ViewGroup) = onAdInfoRelease(viewGroup)
    fun onImpression(adShowInfo: AdShowInfo) = onAdShow(adShowInfo)
    fun onPaidEvent(adPaidInfo: AdRevenue) = onAdPaid(adPaidInfo)
    fun onError(adError: AdError2) = onAdShowError(adError)
}
