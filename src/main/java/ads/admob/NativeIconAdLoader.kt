/*
 * Loads an AdMob native ad for a compact icon-style unit, built from a title, a call-to-action
 * button and the app icon. When an ad arrives it replaces and destroys any earlier ad, hooks paid
 * events, and wraps a populated NativeAdView in NativeIconContent. No content is built when the
 * app state is restricted or the ad lacks a usable icon, yet the load still reports success. show
 * then hands out the content or reports an unknown error, so it must follow load.
 */
package ads.admob

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import loader.BaseAdLoader
import com.galtenor.kxqp.ads.admob.R
import com.galtenor.app.util.AppLogger
import com.galtenor.app.util.AppStateChecker
import com.galtenor.app.util.ImageLoader
import com.galtenor.app.util.ViewInflater
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import events.AdDisplayCallback
import events.AdLoadCallback
import ad.stats.AdConfig
import model.AdFailure
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import ad.stats.NativeIconContent
import ads.NumberRounder
import com.galtenor.kxqp.util.resource.ViewUtil
import request.AdRequestFactory

class NativeIconAdLoader : BaseAdLoader() {

    /**
     * Holds the current ad, which is destroyed when the next one is delivered. onAdImpression also
     * reads it.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Reassigned on every delivery, possibly to null, so a rejected new ad also clears content
     * built from an earlier one.
     */
    private var iconContent: NativeIconContent? = null

    companion object {
        private const val TAG = "AdMobNativeIcon_"
    }

    override fun load(
        context: Context,
        config: AdConfig,
        callback: AdLoadCallback
    ) {
        super.load(context, config, callback)
        AppLogger.d("$TAG${adConfig().index}", "load: adUnitId = ${adConfig().adUnitId}")

        val adRequest = AdRequestFactory.create()
        AppLogger.d("$TAG${adConfig().index}", "testDevice = ${adRequest.isTestDevice(context)}")

        val adLoader = AdLoader.Builder(context, adConfig().adUnitId)
            .withAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdClicked() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdClicked")
                    listener()?.onAdClick()
                }

                override fun onAdClosed() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdClosed")
                }

                // Code and message go unchanged to the load callback; no content is built on this
                // path.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppLogger.d("$TAG${adConfig().index}", "onAdFailedToLoad loadAdError = $loadAdError")
                    logLoadFailure(loadAdError)
                    callback.onFailure(AdFailure(loadAdError.code, loadAdError.message))
                }

                override fun onAdImpression() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdImpression")
                    listener()?.onImpression(AdShowInfo(AdResponseMapper.map(nativeAd)))
                }

                override fun onAdLoaded() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdLoaded")
                }

                override fun onAdOpened() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdOpened")
                }
            }).forNativeAd { ad ->
                AppLogger.d("$TAG${adConfig().index}", "onAdLoaded")
                logAdapterResponses(ad)
                // Within this class, an ad is destroyed only here, when a newer one replaces it.
                nativeAd?.destroy()
                nativeAd = ad
                // The micros value passes through NumberRounder.scaleDownBy10; the same result
                // reaches the listener and AdAnalytics.
                ad.setOnPaidEventListener { adValue: AdValue ->
                    val statsValue = NumberRounder.scaleDownBy10(adValue.valueMicros)
                    listener()?.onPaid(AdPaidInfo(statsValue))
                    AdAnalytics.reportPaidEvent(statsValue, adValue, ad)
                }
                // May be null, yet onSuccess still fires, so a successful load can be followed by
                // a show that reports an error.
                iconContent = createIconContent(context, ad)
                callback.onSuccess(AdInfo(this, AdResponseMapper.map(ad)))
            }
            .build()
        // The request is asynchronous; results come back through the listener or forNativeAd.
        adLoader.loadAd(adRequest)
    }

    override fun show(context: Context, callback: AdDisplayCallback) {
        AppLogger.d("$TAG${adConfig().index}", "show")
        // Each call passes the same content object, handing it to trackCallback before onDisplay.
        if (iconContent != null) {
            trackCallback(callback)
            callback.onDisplay(iconContent!!)
        } else {
            callback.onError(AdFailure.unknownError())
        }
    }

    /**
     * Returns null in three cases, checked in this order: restricted app state, a missing ad or
     * icon, or an icon with neither a drawable nor a uri. An icon that has only a uri passes, and
     * buildIconView then loads the image from that uri.
     */
    private fun createIconContent(
        context: Context,
        nativeAd: NativeAd?
    ): NativeIconContent? {
        if (AppStateChecker.isRestricted(context)) return null
        if (nativeAd == null || nativeAd.icon == null) return null
        val icon = nativeAd.icon!!
        if (icon.drawable == null && icon.uri == null) return null
        val adView = buildIconView(context, nativeAd)
        return NativeIconContent(adView)
    }

    private fun buildIconView(context: Context, nativeAd: NativeAd): NativeAdView {
        // The layout's root must be a NativeAdView or the cast throws. Asset views are registered
        // before setNativeAd at the end.
        val adView = ViewInflater.inflate(context, R.layout.native_icon_ad_admob) as NativeAdView

        val tvTitle: TextView = adView.findViewById(R.id.tv_title)
        adView.headlineView = tvTitle
        val headline = nativeAd.headline
        AppLogger.d("$TAG${adConfig().index}", "buildNativeIconView: headline = $headline")
        // An empty or null headline hides the title through ViewUtil; the call-to-action below is
        // handled the same way.
        if (TextUtils.isEmpty(headline)) {
            ViewUtil.hide(tvTitle)
        } else {
            ViewUtil.show(tvTitle)
            tvTitle.text = headline
        }

        val btCallToAction: TextView = adView.findViewById(R.id.ad_call_to_action)
        adView.callToActionView = btCallToAction
        val callToAction = nativeAd.callToAction
        AppLogger.d("$TAG${adConfig().index}", "buildNativeIconView: callToAction = $callToAction")
        if (TextUtils.isEmpty(callToAction)) {
            ViewUtil.hide(btCallToAction)
        } else {
            ViewUtil.show(btCallToAction)
            btCallToAction.text = callToAction
        }

        val image: ImageView = adView.findViewById(R.id.ad_app_icon)
        adView.iconView = image
        AppLogger.d("$TAG${adConfig().index}", "buildNativeIconView: icon = ${nativeAd.icon} uri = ${nativeAd.icon?.uri}")
        // createIconContent has already rejected a null icon, so the hide branch is not reached
        // from there. A drawable is preferred; otherwise ImageLoader fetches the uri into the
        // view.
        if (nativeAd.icon == null) {
            ViewUtil.hide(image)
        } else {
            ViewUtil.show(image)
            val icon = nativeAd.icon!!
            if (icon.drawable != null) {
                image.setImageDrawable(icon.drawable)
            } else {
                ImageLoader.load(context, icon.uri, 0, image)
            }
        }

        // Binds the ad only after the title, button and icon views are registered and filled.
        adView.setNativeAd(nativeAd)
        return adView
    }

    /**
     * Debug builds only. Logs the adapter list, which is null when there is no responseInfo, then
     * each adapter's class name and error.
     */
    private fun logLoadFailure(loadAdError: LoadAdError) {
        if (!AppLogger.isDebug()) return
        val responseInfo = loadAdError.responseInfo
        val adapterResponses = responseInfo?.adapterResponses
        AppLogger.d("$TAG${adConfig().index}", "onAdFailedToLoad: adapterResponses = $adapterResponses")
        if (adapterResponses != null) {
            for (adapterResponse in adapterResponses) {
                AppLogger.d("$TAG${adConfig().index}", "onAdFailedToLoad: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}")
            }
        }
    }

    /**
     * Debug builds only. Returns early when the ad or its responseInfo is null.
     */
    private fun logAdapterResponses(ad: NativeAd?) {
        if (!AppLogger.isDebug()) return
        val responseInfo = ad?.responseInfo ?: return
        val adapterResponses = responseInfo.adapterResponses
        if (adapterResponses != null) {
            for (adapterResponse in adapterResponses) {
                AppLogger.d("$TAG${adConfig().index}", "onAdLoaded: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}")
            }
        }
    }
}
