/*
 * Stand-in for AppLovin MAX (com.applovin.mediation), which is not served: only the members the
 * app's AppLovin adapters (ads/applovin) call. Loads succeed once AppLovinSdk is initialized, for a
 * set ad unit, and fail otherwise; shown ads are a plain placeholder. No ad is fetched; the
 * placeholder fills with no network revenue and an empty waterfall.
 */
package com.applovin.mediation

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdk

class MaxAd internal constructor(val adUnitId: String, val placement: String?, val nativeAd: MaxNativeAd? = null) {
    val networkName: String = "placeholder"
    val networkPlacement: String = adUnitId
    val adReviewCreativeId: String? = null
    val dspId: String? = null
    val dspName: String? = null
    val revenue: Double = 0.0
    val revenuePrecision: String = "undefined"
    val waterfall: MaxAdWaterfallInfo? = MaxAdWaterfallInfo("placeholder", "", 0L, emptyList())
    override fun toString(): String = "MaxAd(adUnitId=$adUnitId, placement=$placement, networkName=$networkName)"
}

class MaxError internal constructor(val code: Int, val message: String) {
    val waterfall: MaxAdWaterfallInfo? = null
    val mediatedNetworkErrorCode: Int = 0
    val mediatedNetworkErrorMessage: String = ""
    override fun toString(): String = "MaxError(code=$code, message=$message)"
}

class MaxAdWaterfallInfo internal constructor(
    val name: String,
    val testName: String,
    val latencyMillis: Long,
    val networkResponses: List<MaxNetworkResponseInfo>,
)

class MaxNetworkResponseInfo internal constructor(
    val mediatedNetwork: MaxMediatedNetworkInfo,
    val credentials: Bundle?,
    val error: MaxError?,
    val adLoadState: String,
    val isBidding: Boolean,
    val latencyMillis: Long,
)

class MaxMediatedNetworkInfo internal constructor(
    val name: String,
    val adapterClassName: String,
    val adapterVersion: String,
    val sdkVersion: String,
)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

class MaxReward internal constructor(val label: String, val amount: Int)

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

/** The stand-in's shared rules: results arrive later on the main thread; a load needs the SDK and a unit. */
internal object MaxStandIn {
    fun deliver(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun loadError(adUnitId: String?): MaxError? = when {
        !AppLovinSdk.initialized -> MaxError(-1, "AppLovin SDK not initialized")
        adUnitId.isNullOrBlank() -> MaxError(-2, "Ad unit id is empty")
        else -> null
    }
}
