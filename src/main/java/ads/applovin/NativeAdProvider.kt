/*
 * Loads AppLovin MAX native ads into a fixed layout and hands the rendered result to the caller.
 * load creates a MaxNativeAdLoader with a bound view. On success it destroys this provider's
 * previous ad and loader, stores the new pair and builds a NativeAdRenderer, reporting no fill if
 * none can be built. show only hands out that stored renderer, while revenue and click events from
 * the loader go to listener. latestAd in the companion is shared by every instance.
 */
package ads.applovin

import android.content.Context
import ads.applovin.InterstitialAdProvider.Companion.format
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreloadedAd
import ads.AdUnitIds
import ad.cache.MoneyUtil
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.galtenor.kxqp.ads.applovin.R

class NativeAdProvider : BaseAdLoader() {

    /**
     * The renderer from the last successful load; it is null before one, or when the loaded ad had
     * no view or native data.
     */
    private var adResult: NativeAdRenderer? = null

    // Loader and ad behind adResult, kept per instance so each ad is destroyed by its own loader.
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var loadedAd: MaxAd? = null

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)
        val adUnitId = AdUnitIds.getPlaceCode(config.showPlaceId)
        val description = adConfig().adUnitId
        val tag = "AppLovinNative_${adConfig().displayPlaceId}"
        logger.d(tag) {
            "load: adUnitId = $adUnitId description = $description"
        }
        val adLoader = MaxNativeAdLoader(adUnitId)
        // The configuration's adUnitId is used as the MAX placement name.
        adLoader.setPlacement(description)
        // Revenue events also serve as the impression signal: each one calls onAdShow and then
        // onAdPaid on listener, and the safe calls skip both while listener is null. Each event
        // also goes to AdRevenueTracker.
        adLoader.setRevenueListener { it ->
            logger.d {
                "onAdRevenuePaid: ${InterstitialAdProvider.Companion.MMaxAd(it)}"
            }
            listener?.onAdShow(AdShowInfo(it.networkName))
            val revenue = MoneyUtil.toMicros(it.revenue)
            listener?.onAdPaid(AdRevenue(revenue))
            AdRevenueTracker.instance.trackImpression(context, it, revenue)
        }
        adLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {
                val tag = "AppLovinNative_${adConfig().displayPlaceId}"
                logger.d(tag) {
                    "onAdLoaded"
                }
                logger.d(tag) {
                    "onAdLoaded"
                }
                logger.d {
                    "onAdLoaded: waterfall = ${nativeAd.waterfall?.format()}"
                }

                // The previous ad of this provider is destroyed through the loader that loaded it.
                loadedAd?.let { nativeAdLoader?.destroy(it) }
                // Once the old ad is freed, the old loader is destroyed and this loader and ad
                // become the current pair.
                nativeAdLoader?.destroy()
                nativeAdLoader = adLoader
                loadedAd = nativeAd
                latestAd = nativeAd
                adResult = createAdResult(context, nativeAdView, nativeAd)
                // If MAX delivers an ad with no view or no nativeAd, MAX still counts it as
                // loaded, but the caller gets noFill.
                if (adResult == null) {
                    callback.onLoadFailed(AdError2.noFill())
                } else {
                    val network = nativeAd.networkName
                    val revenue = MoneyUtil.toMicros(nativeAd.revenue)
                    callback.onLoaded(AdInfo(this@NativeAdProvider, network, revenue))
                }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                val tag = "AppLovinNative_${adConfig().displayPlaceId}"
                logger.d(tag) {
                    "onAdFailedToLoad error = $error"
                }
                logger.d(tag) {
                    "onAdFailedToLoad"
                }
                logger.d {
                    "onAdFailedToLoad: waterfall = ${error.waterfall?.format()}"
                }
                val error = AdError2(error.code, error.message)
                // Only this call's loader is destroyed; the stored loader and ad from an earlier
                // success are kept.
                adLoader.destroy()
                callback.onLoadFailed(error)
            }

            override fun onNativeAdClicked(nativeAd: MaxAd) {
                listener?.onAdClick()
            }
        })
        adLoader.loadAd(createAdView(context))
    }

    override fun show(context: Context, callback: NativeAdCallback) {
        val tag = "AppLovinNative_${adConfig().displayPlaceId}"
        logger.d(tag) {
            "show"
        }
        if (adResult != null) {
            // The callback is attached before the renderer is handed out.
            attachCallback(callback)
            callback.onAdReady(adResult!!)
        } else {
            callback.onAdError(
                AdError2.notReady()
            )
        }
    }

    private fun createAdResult(
        context: Context,
        nativeAdView: MaxNativeAdView?,
        nativeAd: MaxAd
    ): NativeAdRenderer? =
        if (nativeAdView != null && nativeAd.nativeAd != null) {
            NativeAdRenderer.create(
                context, nativeAdView, nativeAd.nativeAd!!.callToAction,
                nativeAd.nativeAd!!.body
            )
        } else {
            null
        }

    private fun createAdView(context: Context): MaxNativeAdView {
        // The binder maps the layout's body, media, options and call-to-action views by id, and a
        // new view is built for each load.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.navtive_ad_applovin)
            .setBodyTextViewId(R.id.ad_body)
            .setMediaContentViewGroupId(R.id.ad_media)
            .setOptionsContentViewGroupId(R.id.ad_option_view)
            .setCallToActionButtonId(R.id.ad_call_to_action).build()
        return MaxNativeAdView(binder, context)
    }

    companion object {
        // Last native ad loaded by any provider.
        var latestAd: MaxAd? = null
    }
}
