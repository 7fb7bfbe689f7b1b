package callback

import ads.listener.AdEventListener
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
    fun onAdInfoRelease(nativeS: NativeIconAdResult) {}
    fun onAdClick() {}
    fun onAdDismissed() {}
}
