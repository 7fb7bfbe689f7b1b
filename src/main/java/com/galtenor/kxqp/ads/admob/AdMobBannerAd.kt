package com.galtenor.kxqp.ads.admob

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.galtenor.kxqp.ads.admob.mediation.AdMobSdkHelper
import com.galtenor.kxqp.ads.base.ViewAd
import com.galtenor.kxqp.ads.base.ViewAdFactory
import com.galtenor.kxqp.ads.callback.AdListener2
import com.galtenor.kxqp.ads.model2.AdError2
import com.galtenor.kxqp.ads.model2.BannerAdConfig
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.plugin.core.main.draggrid.AdUnitIds

/**
 * AdMob的条幅广告实现
 */
class AdMobBannerAd : ViewAdFactory() {

    /**
     * The banner view is added to the container only after a successful load, so a failed request
     * leaves the container untouched.
     */
    override fun loadBanner(
        context: Context,
        adConfig: BannerAdConfig,
        containerView: ViewGroup,
        callback: AdListener2
    ) {
        LogUtil.d(TAG, "load: adConfig = $adConfig")
        // 设置条幅大小
        val adView: AdView = createAdView(context, adConfig)
        // The listener is attached before loadAd so no load event is missed.
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked()
                Log.d(TAG, "onAdClicked: ")
                callback.onAdClicked()
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed()
                Log.d(TAG, "onAdClosed: ")
                callback.onAdClosed()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError)
                Log.d(TAG, "onAdFailedToLoad: $adError")
                callback.onAdFailed(adError.run {
                    AdError2(code, message)
                })
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
                Log.d(TAG, "onAdLoaded: ")
                // 显示条幅
                if (adView.parent == null) containerView.addView(adView)
                callback.onAdLoaded()
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened()
                Log.d(TAG, "onAdOpened: ")
            }
        }
        // The request comes from the shared helper, built from the banner config.
        val request: AdRequest = AdMobSdkHelper.buildAdRequest(adConfig)
        adView.loadAd(request)
    }

    override fun createCachedBanner(
        context: Context,
        adConfig: BannerAdConfig,
        callback: AdListener2?
    ): ViewAd {
        return cacheBanner(context, adConfig, callback)
    }

    /**
     * The view is created and loaded but not attached; attaching happens later through
     * CachedBannerAd.show. Returns before the load finishes.
     */
    fun cacheBanner(
        context: Context,
        adConfig: BannerAdConfig,
        callback: AdListener2?
    ): CachedBannerAd {
        LogUtil.d(TAG, "cache: adConfig = $adConfig")
        // 设置条幅大小
        val adView: AdView = createAdView(context, adConfig)
        val cached = CachedBannerAd(adView)
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked()
                Log.d(TAG, "onAdClicked: ")
                callback?.onAdClicked()
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed()
                Log.d(TAG, "onAdClosed: ")
                callback?.onAdClosed()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError)
                Log.d(TAG, "onAdFailedToLoad: $adError")
                callback?.onAdFailed(adError.run {
                    AdError2(code, message)
                })
                // A failed load marks the holder failed, so it is not offered for display.
                cached.markLoadFailed()
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
                Log.d(TAG, "onAdLoaded: ")
                callback?.onAdLoaded()
                // Expiry is scheduled only after a successful load.
                cached.scheduleExpiry()
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened()
                Log.d(TAG, "onAdOpened: ")
            }
        }
        val request: AdRequest = AdMobSdkHelper.buildAdRequest(adConfig)
        adView.loadAd(request)
        // The timeout starts right after the request is issued, while the load is still pending.
        cached.startTimeout()
        return cached
    }

    private fun createAdView(context: Context, adConfig: BannerAdConfig): AdView {
        val adView: AdView = AdView(context)
        // A non-empty config unit id wins. Otherwise the id is chosen by placeId.
        adView.adUnitId = if (!TextUtils.isEmpty(adConfig.adUnitId)) adConfig.adUnitId
        else getUnitId(context, adConfig.placeId)
        val adSize = getAdSize(context, adConfig)
        adView.setAdSize(adSize)
        LogUtil.d(
            TAG,
            "getAdView: adUnitId = ${adView.adUnitId} adSize = $adSize"
        )
        return adView
    }

    /**
     * The width is the full screen width in dp. For example, 1080 px at density 2.75 gives 392 dp,
     * because toInt truncates 392.7.
     */
    private fun getAdSize(context: Context, adConfig: BannerAdConfig): AdSize {
        // Ad width in dp, taken from the screen width.
        val displayMetrics = context.resources.displayMetrics
        val adWidthPixels: Float = displayMetrics.widthPixels.toFloat() //横幅占满
        val adDensity = displayMetrics.density
        val adWidth = (adWidthPixels / adDensity).toInt()
        val adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(context, adWidth)
        return adSize
    }

    companion object {
        private const val TAG = "AdMobBanner"

        /**
         * placeId 10 and 11 have their own unit ids; every other value uses the default banner id.
         */
        private fun getUnitId(context: Context, placeId: Int): String {
            return when (placeId) {
                10 -> {
                    AdUnitIds.getBannerUnitId10()
                }

                11 -> {
                    AdUnitIds.getBannerUnitId11()
                }

                else -> {
                    AdUnitIds.getDefaultBannerUnitId()
                }
            }
        }
    }
}
