/*
 * Loads one AdMob native ad and turns it into a small icon-style view that is handed out later.
 * loadAd starts the request. Its forNativeAd callback stores the ad, hooks up paid-event revenue,
 * builds the icon result through buildIconAd and buildIconView, and then reports success to the
 * LoadCallback. fetchAd only makes sense after that success: it hands over the stored icon result,
 * or reports a default error when there is none. Click, impression and revenue events go to the
 * inherited listener.
 */
package app.ads.admob

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ads.base.BaseAdLoader
import ad.cache.MoneyUtil
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeIconAdResult
import app.ads.model.PreloadedAd
import app.util.text.invisible
import app.util.text.visible
import com.galtenor.kxqp.ads.admob.R
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ImageLoader
import com.galtenor.kxqp.util.ResourceUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ads.listener.LoadCallback
import callback.NativeAdCallback
import logging.LazyMessage
import ads.manager.AdMobManager

class AdMobNativeIconLoader: BaseAdLoader() {

    /**
     * The last loaded ad, set in forNativeAd. Impression callbacks read it to name the ad source.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Null until a load succeeds, and stays null when no usable icon could be built; fetchAd reads
     * it.
     */
    private var iconResult: NativeIconAdResult? = null

    override fun loadAd(context: Context, adInfo: PreloadedAd, cb: LoadCallback) {
        // The base call runs before any of the adConfig() reads below.
        super.loadAd(context, adInfo, cb)
        // Log tag and message strings are built here but not written anywhere.
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        val adUnitId = adConfig().adUnitId
        "load: adUnitId = $adUnitId"
        val request = AdMobManager.createAdRequest()
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        val testDevice = request.isTestDevice(context)
        "testDevice = $testDevice"
        val adLoader = AdLoader.Builder(context, adConfig().adUnitId)
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                    listener?.onAdClick()
                }

                override fun onAdClosed() {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                }

                // The SDK error code and message are passed on as an AdError2. Any ad or icon
                // result from an earlier load stays in place.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                    "onAdFailedToLoad loadAdError = $loadAdError"
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                    val responseInfoMessage = LazyMessage { "onAdFailedToLoad: responseInfo = ${loadAdError.responseInfo}" }
                    cb.onFailure(AdError2(loadAdError.code, loadAdError.message))
                }

                override fun onAdImpression() {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                    // Reads the nativeAd field rather than a callback argument, so it names the
                    // source of the ad stored by forNativeAd.
                    listener?.onAdImpression(AdShowInfo(getAdSourceName(nativeAd)))
                }

                override fun onAdLoaded() {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                }

                override fun onAdOpened() {
                    "AdMobNativeIcon_${adConfig().displayPlaceId}"
                }
            }).forNativeAd { nativeAd ->
                "AdMobNativeIcon_${adConfig().displayPlaceId}"
                "AdMobNativeIcon_${adConfig().displayPlaceId}"
                val responseInfoMessage = LazyMessage { "onAdLoaded: responseInfo = ${nativeAd.responseInfo}" }
                // Stored before success is reported, so impression callbacks and getAdSourceName
                // see this ad.
                this@AdMobNativeIconLoader.nativeAd = nativeAd
                nativeAd.setOnPaidEventListener { adValue ->
                    val revenue = MoneyUtil.fromTenths(adValue.valueMicros)
                    listener?.onRevenue(AdRevenue(revenue))
                    // 使用通用的收入上报工具类进行打点
                    AdRevenueReporter.reportAdRevenue(revenue, adValue, nativeAd)
                }
                // Can be null if the context is already destroyed or the ad has no usable icon.
                // Success is still reported in that case, and a later fetchAd then falls into its
                // error branch.
                this@AdMobNativeIconLoader.iconResult = buildIconAd(context, nativeAd)
                cb.onSuccess(AdInfo(this@AdMobNativeIconLoader, getAdSourceName(nativeAd)))
            }.build()
        adLoader.loadAd(request)
    }

    /**
     * Returns null in three cases: the context is destroyed, the ad has no icon, or the icon has
     * neither a drawable nor a uri. For example, an icon with only a uri passes this check, and
     * buildIconView then loads it through ImageLoader.
     */
    private fun buildIconAd(context: Context, nativeAd: NativeAd?): NativeIconAdResult? {
        if (CommonUtil.isContextDestroyed(context)) return null
        return if (nativeAd?.icon == null
            || (nativeAd.icon!!.drawable == null && nativeAd.icon!!.uri == null)
        ) null else NativeIconAdResult(buildIconView(context, nativeAd))
    }

    private fun buildIconView(context: Context, nativeAd: NativeAd): View {
        // The layout's root must be a NativeAdView, or this cast throws.
        val adView = ResourceUtil.inflateLayout(context, R.layout.native_icon_ad_admob) as NativeAdView
        val titleView = adView.findViewById<TextView>(R.id.tv_title)
        adView.headlineView = titleView
        val headline = nativeAd.headline
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        "buildNativeIconView: headline = $headline"
        // An empty or null headline hides the title through invisible(); otherwise the text is
        // shown.
        if (TextUtils.isEmpty(headline)) {
            titleView!!.invisible()
        } else {
            titleView!!.visible()
            titleView.text = headline
        }
        val callToActionView = adView.findViewById<TextView>(R.id.ad_call_to_action)
        adView.callToActionView = callToActionView
        val callToAction = nativeAd.callToAction
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        "buildNativeIconView: callToAction = $callToAction"
        if (TextUtils.isEmpty(callToAction)) {
            callToActionView!!.invisible()
        } else {
            callToActionView!!.visible()
            callToActionView.text = callToAction
        }
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        adView.iconView = iconView
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        val icon = nativeAd.icon
        val uri: Uri? = nativeAd.icon?.uri
        "buildNativeIconView: icon = $icon uri = $uri"
        if (nativeAd.icon == null) {
            iconView!!.invisible()
        } else {
            iconView!!.visible()
            val appIcon = nativeAd.icon!!
            // A ready drawable is used directly; otherwise the image is loaded from the icon's
            // uri.
            if (appIcon.drawable != null) {
                iconView.setImageDrawable(appIcon.drawable)
            } else {
                ImageLoader.loadImage(context, appIcon.uri, 0, iconView)
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
        return adView
    }

    override fun fetchAd(context: Context, cb: NativeAdCallback) {
        "AdMobNativeIcon_${adConfig().displayPlaceId}"
        // Registers the callback only when an icon result exists. Otherwise the caller gets the
        // default AdError2.
        iconResult?.let {
            attachCallback(cb)
            cb.onIconAdReady(it)
        } ?: run {
            // 在广告不可用时处理显示错误
            cb.onAdError(AdError2.AdErrorFactory.defaultError())
        }
    }

    companion object
}
