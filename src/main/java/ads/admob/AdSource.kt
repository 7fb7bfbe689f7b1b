/*
 * Extension functions, one per AdMob ad format, that return the source name of the adapter that
 * served a loaded ad. Each accepts a null receiver. A null anywhere along the responseInfo chain
 * falls through to defaultIfNull with "" as the fallback.
 */
package ads.admob

import util.defaultIfNull
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Used by AdMobBanner when it reports an impression.
 */
fun AdView?.getBannerSource(): String {
    return this?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.defaultIfNull("")
}

/**
 * Used by AdMobInterstitial both for AdInfo at load and for AdShowInfo at impression.
 */
fun InterstitialAd?.getInterstitialSource(): String {
    return this?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.defaultIfNull("")
}

fun AppOpenAd?.getAppOpenSource(): String {
    return this?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.defaultIfNull("")
}

fun NativeAd?.getNativeSource(): String {
    return this?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.defaultIfNull("")
}

fun RewardedAd?.getRewardedSource(): String {
    return this?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.defaultIfNull("")
}
