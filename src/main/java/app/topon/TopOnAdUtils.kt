/*
 * Small helpers for the TopOn loaders: two read the top-ranked ad info through checkAdStatus and
 * return null for a null ad object, and one turns an SDK load error into AdError2.
 */
package app.topon

import app.util.text.orDefault
import app.ads.model.AdError2
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError
import com.brilano.sdk.interstitial.api.ATInterstitial
import com.brilano.sdk.rewardvideo.api.ATRewardVideoAd

/**
 * 从插屏广告对象取当前最优的广告信息
 */
internal fun ATInterstitial?.interstitialTopAdInfo(): ATAdInfo? {
    return this?.checkAdStatus()?.atTopAdInfo
}

/**
 * 从激励视频广告对象取当前最优的广告信息
 */
internal fun ATRewardVideoAd?.rewardVideoTopAdInfo(): ATAdInfo? {
    return this?.checkAdStatus()?.atTopAdInfo
}

/**
 * 将 TopOn 的加载错误对象转化为通用的错误对象，方便处理
 */
internal fun AdError?.toLoadError(): AdError2 {
    // -1 is passed as the fallback for when the error or its code is null.
    val code = this?.code?.toInt().orDefault(-1)
    val desc = this?.desc.orDefault("")
    return AdError2(code, desc)
}
