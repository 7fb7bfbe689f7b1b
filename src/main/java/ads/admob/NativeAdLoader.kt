/*
 * Loads one AdMob native ad for the configured slot, builds a filled NativeAdView as soon as the
 * ad arrives, and hands that view out later through show. load sets up an AdListener for click,
 * impression and failure events. A separate forNativeAd handler stores the ad, hooks its
 * paid-event listener, inflates and populates the view, and only then reports success. show
 * depends on the content built there, so it must follow a successful load; until one has completed
 * it reports an unknown error. Adapter-response logging runs only when AppLogger.isDebug() is
 * true.
 */
package ads.admob

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import loader.BaseAdLoader
import com.galtenor.kxqp.ads.admob.R
import com.galtenor.app.util.AppLogger
import com.galtenor.app.util.ViewInflater
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import events.AdDisplayCallback
import events.AdLoadCallback
import ad.stats.AdConfig
import model.AdFailure
import ad.stats.AdInfo
import ad.stats.AdPaidInfo
import ad.stats.AdShowInfo
import model.NativeAdContent
import ads.NumberRounder
import request.AdRequestFactory

/**
 * AdMob 原生广告加载器，加载时直接构建 NativeAdView。
 */
class NativeAdLoader : BaseAdLoader() {

    /**
     * Overwritten on each delivery from forNativeAd and read later by onAdImpression, so
     * impressions are reported for whichever ad was stored last.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Null until the first ad has been turned into a view; show checks it to choose between
     * onDisplay and onError.
     */
    private var nativeContent: NativeAdContent? = null

    override fun load(
        context: Context,
        config: AdConfig,
        callback: AdLoadCallback
    ) {
        // The base load runs before adConfig() is read by the log lines and the builder below.
        super.load(context, config, callback)
        AppLogger.d("$TAG${adConfig().index}", "load: adUnitId = ${adConfig().adUnitId}")

        // One request object serves both the test-device log and the final loadAd call.
        val adRequest = AdRequestFactory.create()
        AppLogger.d("$TAG${adConfig().index}", "testDevice = ${adRequest.isTestDevice(context)}")

        // The AdListener's own onAdLoaded only logs; the ad object itself, and the success
        // callback, come through forNativeAd further down.
        val adLoader = AdLoader.Builder(context, adConfig().adUnitId)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setMediaAspectRatio(2)
                    .setRequestCustomMuteThisAd(true)
                    .build()
            )
            .withAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdClicked() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdClicked")
                    listener()?.onAdClick()
                }

                override fun onAdClosed() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdClosed")
                }

                // Code and message are passed unchanged to the load callback, and no content is
                // built. A later show therefore reports an unknown error unless an earlier
                // successful load already filled nativeContent.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppLogger.d("$TAG${adConfig().index}", "onAdFailedToLoad loadAdError = $loadAdError")
                    logLoadFailure(loadAdError)
                    callback.onFailure(AdFailure(loadAdError.code, loadAdError.message))
                }

                override fun onAdImpression() {
                    AppLogger.d("$TAG${adConfig().index}", "onAdImpression")
                    // Maps the stored field rather than an argument, so this needs forNativeAd to
                    // have run first.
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
                // Debug-only dump of which mediation adapters answered, done before the ad is
                // used.
                logAdapterResponses(ad)
                nativeAd = ad
                // Paid events can arrive at any time after delivery. The micros value passes
                // through NumberRounder.scaleDownBy10, and the same result goes to the listener
                // and to AdAnalytics together with the raw AdValue and the ad.
                ad.setOnPaidEventListener { adValue: AdValue ->
                    val statsValue = NumberRounder.scaleDownBy10(adValue.valueMicros)
                    listener()?.onPaid(AdPaidInfo(statsValue))
                    AdAnalytics.reportPaidEvent(statsValue, adValue, ad)
                }
                // The content is built before onSuccess fires, so a caller that calls show
                // straight from its success callback already finds it.
                nativeContent = createNativeContent(context, ad)
                callback.onSuccess(AdInfo(this, AdResponseMapper.map(ad)))
            }
            .build()
        // The request is asynchronous; results come back only through the listener or the
        // forNativeAd handler.
        adLoader.loadAd(adRequest)
    }

    /**
     * The layout's root must be a NativeAdView or the cast throws. Call-to-action and body text
     * are passed to NativeAdContent.create as well as being written into the view.
     */
    private fun createNativeContent(context: Context, nativeAd: NativeAd): NativeAdContent? {
        val nativeAdView = ViewInflater.inflate(context, R.layout.native_ad_admob) as NativeAdView
        populateAdView(context, nativeAd, nativeAdView)
        return NativeAdContent.create(context, nativeAdView, nativeAd.callToAction, nativeAd.body)
    }

    /**
     * Returns the first image's uri, or null when the list is empty or its first entry is null;
     * the result is only logged.
     */
    private fun getImageUri(nativeAd: NativeAd): Uri? {
        val images = nativeAd.images
        return if (images.isNotEmpty() && images[0] != null) images[0].uri else null
    }

    private fun populateAdView(
        context: Context,
        nativeAd: NativeAd,
        adView: NativeAdView
    ) {
        val imageUri = getImageUri(nativeAd)
        // The safe call makes a null mediaContent count as no video; the flag is only logged.
        val videoAd = nativeAd.mediaContent?.hasVideoContent() == true
        AppLogger.d("$TAG${adConfig().index}", "populateUnifiedNativeAdView: videoAd =$videoAd uri = $imageUri")

        val mediaView: MediaView = adView.findViewById(R.id.ad_media)
        // FIT_XY stretches the image to fill the media view in both directions.
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY)

        // Each asset view is registered on the NativeAdView so the SDK can attribute clicks and
        // impressions to it.
        adView.mediaView = mediaView

        val headlineView: TextView = adView.findViewById(R.id.ad_headline)
        adView.headlineView = headlineView
        val headline = nativeAd.headline
        // TextUtils.isEmpty treats null and "" alike, so a missing headline hides its view. Body
        // and call to action below follow the same rule.
        if (TextUtils.isEmpty(headline)) {
            headlineView.visibility = View.GONE
        } else {
            headlineView.visibility = View.VISIBLE
            headlineView.text = headline
        }

        val bodyView: TextView = adView.findViewById(R.id.ad_body)
        adView.bodyView = bodyView
        val body = nativeAd.body
        if (TextUtils.isEmpty(body)) {
            bodyView.visibility = View.GONE
        } else {
            bodyView.visibility = View.VISIBLE
            bodyView.text = body
        }

        val callToActionView: Button = adView.findViewById(R.id.ad_call_to_action)
        adView.callToActionView = callToActionView
        val callToAction = nativeAd.callToAction
        if (TextUtils.isEmpty(callToAction)) {
            callToActionView.visibility = View.GONE
        } else {
            callToActionView.visibility = View.VISIBLE
            callToActionView.text = callToAction
        }

        val iconView: ImageView = adView.findViewById(R.id.ad_app_icon)
        adView.iconView = iconView
        // When an icon exists, its drawable is copied into iconView. Price, star rating, store and
        // advertiser below follow the same register-then-fill pattern.
        if (nativeAd.icon == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.GONE
            iconView.setImageDrawable(nativeAd.icon!!.drawable)
        }

        val priceView: TextView = adView.findViewById(R.id.ad_price)
        adView.priceView = priceView
        val price = nativeAd.price
        if (TextUtils.isEmpty(price)) {
            priceView.visibility = View.GONE
        } else {
            priceView.visibility = View.GONE
            priceView.text = price
        }

        val starRatingView: RatingBar = adView.findViewById(R.id.ad_stars)
        adView.starRatingView = starRatingView
        if (nativeAd.starRating == null) {
            starRatingView.visibility = View.GONE
        } else {
            starRatingView.visibility = View.GONE
            // starRating is a Double; RatingBar takes a float.
            starRatingView.rating = nativeAd.starRating!!.toFloat()
        }

        val storeView: TextView = adView.findViewById(R.id.ad_store)
        adView.storeView = storeView
        val store = nativeAd.store
        if (TextUtils.isEmpty(store)) {
            storeView.visibility = View.GONE
        } else {
            storeView.visibility = View.GONE
            storeView.text = store
        }

        val advertiserView: TextView = adView.findViewById(R.id.ad_advertiser)
        adView.advertiserView = advertiserView
        val advertiser = nativeAd.advertiser
        if (TextUtils.isEmpty(advertiser)) {
            advertiserView.visibility = View.GONE
        } else {
            advertiserView.visibility = View.GONE
            advertiserView.text = advertiser
        }

        // setNativeAd is called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Until a new load replaces nativeContent, each call passes the same content object, handing
     * it to trackCallback before onDisplay.
     */
    override fun show(context: Context, callback: AdDisplayCallback) {
        AppLogger.d("$TAG${adConfig().index}", "show")
        if (nativeContent != null) {
            trackCallback(callback)
            callback.onDisplay(nativeContent!!)
        } else {
            callback.onError(AdFailure.unknownError())
        }
    }

    companion object {
        private const val TAG = "AdMobNative_"
    }

    /**
     * Debug builds only. The whole list is logged first (null when there is no responseInfo), then
     * one line per adapter with its class name and error.
     */
    private fun logLoadFailure(loadAdError: LoadAdError) {
        if (!AppLogger.isDebug()) return
        val responseInfo = loadAdError.responseInfo
        val adapterResponses = responseInfo?.adapterResponses
        AppLogger.d("$TAG${adConfig().index}", "onAdFailedToLoad: adapterResponses = $adapterResponses")
        if (adapterResponses != null) {
            for (adapterResponse in adapterResponses) {
                AppLogger.d(
                    "$TAG${adConfig().index}",
                    "onAdFailedToLoad: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}"
                )
            }
        }
    }

    /**
     * Debug builds only. Returns early when the ad or its responseInfo is null, otherwise logs
     * each adapter's class name and error.
     */
    private fun logAdapterResponses(ad: NativeAd?) {
        if (!AppLogger.isDebug()) return
        val responseInfo = ad?.responseInfo ?: return
        val adapterResponses = responseInfo.adapterResponses
        if (adapterResponses != null) {
            for (adapterResponse in adapterResponses) {
                AppLogger.d(
                    "$TAG${adConfig().index}",
                    "onAdLoaded: adapterResponse = ${adapterResponse.adapterClassName} error = ${adapterResponse.adError}"
                )
            }
        }
    }
}
