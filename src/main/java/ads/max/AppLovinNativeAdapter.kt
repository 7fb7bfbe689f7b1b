/*
 * Loads AppLovin MAX native ads into a bound view and hands them to a display callback. load
 * creates a MaxNativeAdLoader and a freshly built view. On success it destroys the ad this
 * instance loaded before, stores the new ad, and wraps its view, call-to-action and body in an
 * AdMediaHolder. show registers the display callback and passes that holder on, and later revenue
 * and click events from the SDK reach the same callback. The arrival of revenue also serves as the
 * shown signal.
 */
package ads.max

import android.content.Context
import ad.stats.AdConfig
import ad.stats.AdError
import ad.stats.AdMediaHolder
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.LoadedAdInfo
import adbase.BaseAdLoader
import adcallback.AdDisplayCallback
import adcallback.AdLoadCallback
import ads.AdUnitIds
import ads.NumberRounder
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.galtenor.kxqp.ads.applovin.R
import com.galtenor.app.util.AppLogger

class AppLovinNativeAdapter : BaseAdLoader() {

    /**
     * Holder built on the last successful load; it is null until then, or when that load gave no
     * view or native content, and show checks it.
     */
    private var nativeAdData: AdMediaHolder? = null

    /**
     * Ad kept so that the next successful load of this instance can destroy it, including ads
     * whose holder could not be built.
     */
    private var loadedNativeAd: MaxAd? = null

    companion object {
        /**
         * Shared by every instance and set to the latest native ad that any instance loaded. Each
         * successful native load destroys only the ad that the same instance loaded before.
         */
        private var lastNativeAd: MaxAd? = null
    }

    // 收益回调：通知展示、回传缩放后的收益并上报展示
    private fun reportAdRevenue(context: Context, maxAd: MaxAd) {
        val message = { "onAdRevenuePaid: ${AppLovinInterstitialAdapter.Companion.AdInfo(maxAd)}" }
        // Uses the member callback set through setCallback in show, not the load callback; when it
        // is null, the shown and paid calls are skipped but tracking still runs.
        callback?.onAdShown(AdShowInfo(maxAd.networkName))
        val scaled = NumberRounder.scaleBy100000(maxAd.revenue)
        callback?.onPaid(AdPaidInfo(scaled))
        AdRevenueTracker.trackImpression(context, maxAd, scaled)
    }

    private fun buildNativeAdData(
        context: Context, nativeAdView: MaxNativeAdView?, nativeAd: MaxAd
    ): AdMediaHolder? {
        // Returns null unless the SDK supplied both a rendered view and native content; the null
        // check before them covers the non-null assertions.
        return if (nativeAdView != null && nativeAd.nativeAd != null) AdMediaHolder.createTagTwo(
            context, nativeAdView, nativeAd.nativeAd!!.callToAction, nativeAd.nativeAd!!.body
        )
        else null
    }

    private fun createNativeAdView(context: Context): MaxNativeAdView {
        // The binder maps the layout's views to the slots the SDK fills: body, media, options and
        // call-to-action.
        val binder =
            MaxNativeAdViewBinder.Builder(R.layout.navtive_ad_applovin).setBodyTextViewId(R.id.ad_body)
                .setMediaContentViewGroupId(R.id.ad_media).setOptionsContentViewGroupId(R.id.ad_option_view)
                .setCallToActionButtonId(R.id.ad_call_to_action).build()
        return MaxNativeAdView(binder, context)
    }

    // 仅拼接日志文本，不输出
    private fun logWaterfallOnLoaded(ad: MaxAd?) {
        if (AppLogger.isEnabled() && ad != null) {
            val responses = ad.waterfall?.networkResponses
            if (responses != null) {
                for (response in responses) {
                    val tag = "AppLovinNative_${config.id}"
                    val message =
                        "onAdLoaded: adapterResponse = ${response.mediatedNetwork.adapterClassName} error = ${response.error}"
                }
            }
        }
    }

    // 仅拼接日志文本，不输出
    private fun logWaterfallOnLoadFailed(error: MaxError?) {
        if (AppLogger.isEnabled() && error != null) {
            val responses = error.waterfall?.networkResponses
            if (responses != null) {
                for (response in responses) {
                    val tag = "AppLovinNative_${config.id}"
                    val message =
                        "onAdFailedToLoad: adapterResponse = ${response.mediatedNetwork.adapterClassName} error = ${response.error}"
                }
            }
        }
    }

    override fun load(context: Context, config: AdConfig, callback: AdLoadCallback) {
        super.load(context, config, callback)
        val adUnitId = AdUnitIds.getPlaceCode(config.placeCode)
        val placement = this.config.description
        val tag = "AppLovinNative_${this.config.id}"
        val message = "load: adUnitId = $adUnitId description = $placement"
        val adLoader = MaxNativeAdLoader(adUnitId)
        val adapter = this
        adLoader.setPlacement(placement)
        adLoader.setRevenueListener { ad: MaxAd -> reportAdRevenue(context, ad) }
        adLoader.setNativeAdListener(
            object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                    val tag = "AppLovinNative_${this@AppLovinNativeAdapter.config.id}"
                    logWaterfallOnLoaded(ad)
                    
                    fun destroyAdIfAny(ad: MaxAd?) {
                        ad?.let {
                            adLoader.destroy(it)
                        }
                    }

                    // The previous ad of this instance is destroyed through the loader of the
                    // current call before the new ad replaces it.
                    destroyAdIfAny(loadedNativeAd)
                    loadedNativeAd = ad
                    AppLovinNativeAdapter.lastNativeAd = ad
                    nativeAdData = buildNativeAdData(context, nativeAdView, ad)
                    // A load that succeeds in the SDK but yields no holder is reported as a
                    // failure with noNativeAd, so callers never get a loaded result without media.
                    if (nativeAdData == null) {
                        callback.onAdLoadFailed(AdError.noNativeAd())
                    } else {
                        callback.onAdLoaded(
                            LoadedAdInfo(
                                adapter, ad.networkName, NumberRounder.scaleBy100000(ad.revenue)
                            )
                        )
                    }
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    val tag = "AppLovinNative_${this@AppLovinNativeAdapter.config.id}"
                    val message = "onAdFailedToLoad error = $error"
                    logWaterfallOnLoadFailed(error)
                    callback.onAdLoadFailed(AdError(error.code, error.message))
                }

                override fun onNativeAdClicked(nativeAd: MaxAd) {
                    // Clicks go to the display callback registered by show, not to the load
                    // callback.
                    this@AppLovinNativeAdapter.callback?.onAdClick()
                }
            },
        )
        // A new view is built for each load and is the one the SDK hands back as nativeAdView.
        adLoader.loadAd(createNativeAdView(context))
    }

    override fun show(context: Context, callback: AdDisplayCallback) {
        val tag = "AppLovinNative_${config.id}"
        if (nativeAdData != null) {
            // The callback is registered before onMediaReady, so revenue and clicks that follow
            // rendering reach it.
            setCallback(callback)
            callback.onMediaReady(nativeAdData!!)
        } else callback.onError(AdError.notReady())
    }
}
