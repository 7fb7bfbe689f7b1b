/*
 * Overloads that read the name of the network that filled a loaded AdMob ad, one for each ad type.
 * They fall back through orDefault when the ad, its response info or its loaded adapter info is
 * null, for example before loading completes.
 */
package app.ads.admob

import app.util.text.orDefault
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * 读取已加载广告的源名称，取不到时返回空串。
 */
internal fun getAdSourceName(adView: AdView?): String = adView?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.orDefault("")

internal fun getAdSourceName(interstitialAd: InterstitialAd?): String = interstitialAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.orDefault("")

internal fun getAdSourceName(nativeAd: NativeAd?): String = nativeAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.orDefault("")

internal fun getAdSourceName(rewardedAd: RewardedAd?): String = rewardedAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName.orDefault("")
