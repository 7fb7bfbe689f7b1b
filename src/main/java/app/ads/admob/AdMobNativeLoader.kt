/*
 * Loads one AdMob native ad, requesting landscape media and custom mute, and builds a full native
 * ad view from it. That view covers the media, headline, body, call to action, icon, price,
 * rating, store and advertiser, and is wrapped in a NativeAdRenderer. loadAd sends the request.
 * Its forNativeAd callback destroys any earlier ad, stores the new one, hooks up revenue
 * reporting, and builds the renderer through buildAdView and populateAdView before it reports
 * success. fetchAd hands the stored renderer to the caller, or reports a default error when no
 * load has succeeded. Click, impression and revenue events go to the inherited listener.
 */
package app.ads.admob

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import ads.base.BaseAdLoader
import ad.cache.MoneyUtil
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreloadedAd
import com.galtenor.kxqp.ads.admob.R
import com.galtenor.kxqp.util.ResourceUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import ads.listener.LoadCallback
import callback.NativeAdCallback
import logging.LazyMessage
import ads.manager.AdMobManager

class AdMobNativeLoader : BaseAdLoader() {

    /**
     * Replaced on each successful load, and the previous ad is destroyed first.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Null until a load succeeds; fetchAd reads it.
     */
    private var nativeRenderer: NativeAdRenderer? = null

    override fun loadAd(context: Context, adInfo: PreloadedAd, cb: LoadCallback) {
        // The base call runs before any of the adConfig() reads below.
        super.loadAd(context, adInfo, cb)
        // Log tag and message strings are built here but not written anywhere.
        "AdMobNative_${adConfig().displayPlaceId}"
        val adUnitId = adConfig().adUnitId
        "load: adUnitId = $adUnitId"
        val request = AdMobManager.createAdRequest()
        "AdMobNative_${adConfig().displayPlaceId}"
        val testDevice = request.isTestDevice(context)
        "testDevice = $testDevice"
        val adLoader = AdLoader.Builder(context, adConfig().adUnitId)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                    .setRequestCustomMuteThisAd(true)
                    .build()
            )
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    "AdMobNative_${adConfig().displayPlaceId}"
                    listener?.onAdClick()
                }

                override fun onAdClosed() {
                    "AdMobNative_${adConfig().displayPlaceId}"
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    "AdMobNative_${adConfig().displayPlaceId}"
                    "onAdFailedToLoad loadAdError = $loadAdError"
                    "AdMobNative_${adConfig().displayPlaceId}"
                    // The SDK error code and message are passed on as an AdError2. An earlier ad
                    // and renderer, if any, are kept.
                    val responseInfoMessage = LazyMessage { "onAdFailedToLoad: responseInfo = ${loadAdError.responseInfo}" }
                    cb.onFailure(AdError2(loadAdError.code, loadAdError.message))
                }

                override fun onAdImpression() {
                    "AdMobNative_${adConfig().displayPlaceId}"
                    // Names the source of the ad currently held in the nativeAd field.
                    listener?.onAdImpression(AdShowInfo(getAdSourceName(nativeAd)))
                }

                override fun onAdLoaded() {
                    "AdMobNative_${adConfig().displayPlaceId}"
                }

                override fun onAdOpened() {
                    "AdMobNative_${adConfig().displayPlaceId}"
                }
            }).forNativeAd { nativeAd ->
                "AdMobNative_${adConfig().displayPlaceId}"
                "AdMobNative_${adConfig().displayPlaceId}"
                val responseInfoMessage = LazyMessage { "onAdLoaded: responseInfo = ${nativeAd.responseInfo}" }
                // A second load on the same loader destroys the ad it held before storing the new
                // one.
                this@AdMobNativeLoader.nativeAd?.destroy()
                this@AdMobNativeLoader.nativeAd = nativeAd
                nativeAd.setOnPaidEventListener { adValue ->
                    val revenue = MoneyUtil.fromTenths(adValue.valueMicros)
                    listener?.onRevenue(AdRevenue(revenue))
                    // 使用通用的收入上报工具类进行打点
                    AdRevenueReporter.reportAdRevenue(revenue, adValue, nativeAd)
                }
                // The renderer is built before onSuccess, so a fetchAd made right after success
                // finds it.
                this@AdMobNativeLoader.nativeRenderer = buildAdView(context, nativeAd)
                cb.onSuccess(AdInfo(this@AdMobNativeLoader, getAdSourceName(nativeAd)))
            }.build()
        adLoader.loadAd(request)
    }

    private fun buildAdView(context: Context, nativeAd: NativeAd): NativeAdRenderer {
        val adView = ResourceUtil.inflateLayout(context, R.layout.native_ad_admob) as NativeAdView
        populateAdView(context, nativeAd, adView)
        // The call-to-action text and body are handed to the renderer separately, alongside the
        // populated view.
        return NativeAdRenderer.create(context, adView, nativeAd.callToAction, nativeAd.body)
    }

    /**
     * 填充原生广告视图
     *
     * @param nativeAd [NativeAd] 广告对象
     * @param adView [NativeAdView] 广告视图
     */
    private fun populateAdView(
        context: Context,
        nativeAd: NativeAd,
        adView: NativeAdView
    ) {
        // uri and videoAd feed only the log string below.
        val uri = getFirstImageUri(nativeAd)
        // An ad without media content counts as not video.
        val videoAd = if (nativeAd.mediaContent != null) nativeAd.mediaContent!!.hasVideoContent() else false
        "AdMobNative_${adConfig().displayPlaceId}"
        "populateUnifiedNativeAdView: videoAd =$videoAd uri = $uri"


        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        // FIT_XY stretches the image to fill the media view without keeping its aspect ratio.
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY)
        adView.mediaView = mediaView

        // Set other ad assets.
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        // Each asset view is registered on adView before its content is set.
        adView.headlineView = headlineView
        val headline = nativeAd.headline
        // A null or empty headline removes the view with GONE. A headline such as "Play now" is
        // shown as its text.
        if (TextUtils.isEmpty(headline)) {
            headlineView.visibility = View.GONE
        } else {
            headlineView.visibility = View.VISIBLE
            headlineView.text = headline
        }
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        adView.bodyView = bodyView
        val body = nativeAd.body
        // The body follows the same rule: GONE when empty, shown with its text otherwise.
        if (TextUtils.isEmpty(body)) {
            bodyView.visibility = View.GONE
        } else {
            bodyView.visibility = View.VISIBLE
            bodyView.text = body
        }
        val callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
        adView.callToActionView = callToActionView
        val callToAction = nativeAd.callToAction
        // The call-to-action button is GONE when the text is empty; otherwise it shows that text.
        if (TextUtils.isEmpty(callToAction)) {
            callToActionView.visibility = View.GONE
        } else {
            callToActionView.visibility = View.VISIBLE
            callToActionView.text = callToAction
        }
        val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
        adView.iconView = iconView
        if (nativeAd.icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.GONE
            iconView.setImageDrawable(nativeAd.icon!!.drawable)
        }
        val priceView = adView.findViewById<TextView>(R.id.ad_price)
        adView.priceView = priceView
        val price = nativeAd.price
        if (TextUtils.isEmpty(price)) {
            priceView.visibility = View.GONE
        } else {
            priceView.visibility = View.GONE
            priceView.text = price
        }
        val starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
        adView.starRatingView = starRatingView
        if (nativeAd.starRating == null) {
            starRatingView.visibility = View.GONE
        } else {
            starRatingView.visibility = View.GONE
            // RatingBar takes a Float, so the star rating is converted.
            starRatingView.rating = nativeAd.starRating!!.toFloat()
        }
        val storeView = adView.findViewById<TextView>(R.id.ad_store)
        adView.storeView = storeView
        val store = nativeAd.store
        if (TextUtils.isEmpty(store)) {
            storeView.visibility = View.GONE
        } else {
            storeView.visibility = View.GONE
            storeView.text = store
        }
        val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        adView.advertiserView = advertiserView
        val advertiser = nativeAd.advertiser
        if (TextUtils.isEmpty(advertiser)) {
            advertiserView.visibility = View.GONE
        } else {
            advertiserView.visibility = View.GONE
            advertiserView.text = advertiser
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Returns the uri of the first image. It returns null when the image list is empty or its
     * first entry is null. For example, a list whose first entry has a uri yields that uri; an
     * empty list yields null.
     */
    private fun getFirstImageUri(nativeAd: NativeAd): Uri? {
        val images = nativeAd.images
        if (images.isNotEmpty()) {
            val image = images[0]
            if (image != null) {
                return image.uri
            }
        }
        return null
    }

    override fun fetchAd(context: Context, cb: NativeAdCallback) {
        "AdMobNative_${adConfig().displayPlaceId}"
        // Registers the callback and delivers the renderer through onAdReady. The icon loader uses
        // onIconAdReady instead.
        nativeRenderer?.let {
            attachCallback(cb)
            cb.onAdReady(it)
        } ?: run {
            // 在广告不可用时处理显示错误
            cb.onAdError(AdError2.AdErrorFactory.defaultError())
        }
    }

    companion object
}
