package callback

import ads.listener.AdEventListener
import app.ads.model.AdError2
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.NativeIconAdResult

/**
 * Show events of a native ad: the native banner hands over its renderer, the native icon its
 * ready icon view.
 */
interface NativeAdCallback : AdEventListener {
    fun onAdShow(show: AdShowInfo) {}
    fun onAdPaid(pay: AdRevenue) {}
    fun onAdInfoRelease(nativeBannerInfo: NativeAdRenderer) {}
    fun onAdInfoRelease(iconAd: NativeIconAdResult) {}
    fun onAdClick() {}
    fun onAdDismissed() {}

    /** The names under which the network adapters report the same events. */
    fun onAdImpression(show: AdShowInfo) = onAdShow(show)
    fun onRevenue(pay: AdRevenue) = onAdPaid(pay)
    fun onAdReady(nativeBannerInfo: NativeAdRenderer) = onAdInfoRelease(nativeBannerInfo)
    fun onIconAdReady(iconAd: NativeIconAdResult) = onAdInfoRelease(iconAd)
    fun onAdError(adError: AdError2) = onAdShowError(adError)
}
