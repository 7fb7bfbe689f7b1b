/*
 * Loads one TopOn native ad, builds a rendered banner view from it, and hands that view to a
 * NativeAdCallback on show. load creates an ATNative whose listener, on success, stores a
 * NativeAdRenderer in cachedBanner and reports AdInfo with the network name and revenue. If no
 * renderer could be built, the listener reports noFill, and SDK failures pass through toLoadError.
 * show only succeeds after a load has filled cachedBanner; otherwise it reports notReady.
 * Impression and click events from the SDK go to the base class listener, together with a revenue
 * value and an impression report.
 */
package app.topon

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import ad.cache.MoneyUtil
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeAdRenderer
import app.ads.model.PreloadedAd
import app.util.text.orDefault
import com.galtenor.kxqp.ads.topon.R
import com.galtenor.kxqp.util.ResourceUtil
import com.google.android.gms.ads.nativead.MediaView
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.AdError
import com.brilano.sdk.nativead.api.ATNative
import com.brilano.sdk.nativead.api.ATNativeAdView
import com.brilano.sdk.nativead.api.ATNativeEventListener
import com.brilano.sdk.nativead.api.ATNativeImageView
import com.brilano.sdk.nativead.api.ATNativeNetworkListener
import com.brilano.sdk.nativead.api.ATNativePrepareInfo
import com.brilano.sdk.nativead.api.NativeAd

/**
 * TopOn Native banner ad wrapper.
 *
 * - 素材区优先使用 `material.getAdMediaView(container)` 返回的媒体视图，其次使用图片。
 * - 标题与按钮文案均来自 Native 返回的字段，为空时隐藏。
 */
class TopOnNativeBanner : BaseAdLoader() {

    companion object

    /**
     * Holds the ATNative created by the latest load; each new load replaces it.
     */
    private var nativeLoader: ATNative? = null

    // TopOn Native 加载的广告数据 BannerNativeAdResult
    private var cachedBanner: NativeAdRenderer? = null

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)
        // Declared before construction so the listener below can refer to the ATNative it is
        // passed to. It is assigned before makeAdRequest is called, and the listener reads it only
        // when an SDK callback fires.
        var atNative: ATNative? = null
        atNative = ATNative(context, adConfig().adUnitId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                val atTopAdInfo: ATAdInfo? = atNative?.checkAdStatus()?.atTopAdInfo
                val native = atNative?.nativeAd
                // Revenue is computed from the top ad info, the unit config and the native ad, and
                // both atTopAdInfo and native may be null at this point.
                val ecpm = RevenueUtil.getRevenue(atTopAdInfo, adConfig(), native)
                // 加载结果的调试描述
                val info = {
                    "onNativeAdLoaded atNative = $atNative " +
                            "\n${atNative?.checkAdStatus()} \n$atTopAdInfo \n${atTopAdInfo?.ecpm}"
                }
                // Overwrites any earlier cachedBanner. A null result, meaning no ATNative or no
                // NativeAd, is reported as noFill rather than as an SDK load error.
                cachedBanner = buildBannerInfo(context, atNative, native)
                if (cachedBanner != null) {
                    callback.onAdLoaded(
                        AdInfo(
                            this@TopOnNativeBanner,
                            atTopAdInfo?.networkName.orDefault(""),
                            ecpm
                        )
                    )
                } else {
                    callback.onLoadFailed(AdError2.noFill())
                }
            }

            override fun onNativeAdLoadFail(adError: AdError?) {
                callback.onLoadFailed(adError.toLoadError())
            }
        })
        nativeLoader = atNative
        atNative.makeAdRequest()
    }

    /**
     * Serves the renderer built during load. attachCallback runs before onAdReady, so the callback
     * is registered by the time the renderer is handed over.
     */
    override fun show(context: Context, callback: NativeAdCallback) {
        cachedBanner?.let {
            attachCallback(callback)
            callback.onAdReady(it)
        } ?: run {
            callback.onAdError(AdError2.notReady())
        }
    }

    private fun buildBannerInfo(
        context: Context,
        atNative: ATNative?,
        nativeAd: NativeAd?
    ): NativeAdRenderer? {
        // Returning null here makes load report noFill.
        if (atNative == null || nativeAd == null) return null
        // The cast requires the layout's root to be an ATNativeAdView; any other root type throws
        // ClassCastException.
        val adView = ResourceUtil.inflate(context, R.layout.native_ad_topon) as ATNativeAdView
        val material = nativeAd.adMaterial
        // The view is fully populated and prepared before it is wrapped, and the renderer also
        // receives the raw CTA and title text.
        populateNativeAdView(context, nativeAd, adView)
        return NativeAdRenderer.create(
            context,
            adView,
            material.callToActionText,
            material.title
        )
    }

    /**
     * NativeAdView 内部布局填充。
     * 优先媒体视图，其次图片列表首图，最后主图，都没有就隐藏该区域。
     */
    private fun populateNativeAdView(
        context: Context,
        nativeAd: NativeAd,
        adView: ATNativeAdView
    ) {
        // clickList collects each view that ends up shown and later becomes the click view list,
        // while prepareInfo records which view fills which role.
        val material = nativeAd.adMaterial
        val prepareInfo = ATNativePrepareInfo()
        val clickList = ArrayList<View>()

        val imageContainer = adView.findViewById<FrameLayout>(R.id.native_ad_content_image_area)
        val mediaView = material.getAdMediaView(imageContainer)
        val imageUrlList = material.imageUrlList
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        when {
            mediaView != null -> {
                // A View can have only one parent, so a media view still attached elsewhere is
                // detached first; otherwise addView would throw.
                if (mediaView.parent != null) {
                    (mediaView.parent as ViewGroup).removeView(mediaView)
                }
                // Only a Google MediaView gets FIT_XY here; any other media view keeps its own
                // scaling.
                if (mediaView is MediaView) {
                    mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY)
                }
                mediaView.layoutParams = params
                imageContainer.addView(mediaView, params)
                clickList.add(mediaView)
                imageContainer.visibility = View.VISIBLE
            }
            // This branch needs at least one URL. An empty list falls through to
            // mainImageUrl.
            imageUrlList != null && imageUrlList.isNotEmpty() -> {
                val atNativeImageView = ATNativeImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImage(imageUrlList[0])
                    layoutParams = params
                }
                imageContainer.addView(atNativeImageView, params)
                // Only the image branches set mainImageView. The media branch registers its view
                // through the click list alone.
                prepareInfo.mainImageView = atNativeImageView
                clickList.add(atNativeImageView)
                imageContainer.visibility = View.VISIBLE
            }
            // Reached only when there is no media view and the image list is null or empty.
            !TextUtils.isEmpty(material.mainImageUrl) -> {
                val atNativeImageView = ATNativeImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImage(material.mainImageUrl)
                    layoutParams = params
                }
                imageContainer.addView(atNativeImageView, params)
                prepareInfo.mainImageView = atNativeImageView
                clickList.add(atNativeImageView)
                imageContainer.visibility = View.VISIBLE
            }
            else -> {
                // Clears the area and collapses it so the layout keeps no empty space for it.
                imageContainer.removeAllViews()
                imageContainer.visibility = View.GONE
            }
        }
        // 标题
        val titleView: TextView = adView.findViewById(R.id.tv_title)
        val title = material.title
        // An empty or null title hides the view and keeps it out of both prepareInfo and the click
        // list; the CTA below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = title
            prepareInfo.titleView = titleView
            clickList.add(titleView)
        }

        // CTA 按钮
        val ctaButton: Button = adView.findViewById(R.id.tv_cta)
        val ctaText = material.callToActionText
        if (TextUtils.isEmpty(ctaText)) {
            ctaButton.visibility = View.GONE
        } else {
            ctaButton.visibility = View.VISIBLE
            ctaButton.text = ctaText
            prepareInfo.ctaView = ctaButton
            clickList.add(ctaButton)
        }

        // Only the media or image view, the title and the CTA, when shown, are clickable; the root
        // ad view is not in the list.
        prepareInfo.clickViewList = clickList
        nativeAd.renderAdContainer(adView, adView.findViewById(R.id.rl_self_render_view))
        // prepare runs after clickViewList is set, so it receives the complete list.
        nativeAd.prepare(adView, prepareInfo)
        nativeAd.setNativeEventListener(object : ATNativeEventListener {
            override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?) {
                // If listener is null, the show and revenue events are dropped, but the impression
                // report below still runs.
                listener?.onAdShow(
                    AdShowInfo(
                        adInfo?.networkName.orDefault(""),
                    )
                )
                // The same converted value feeds both the revenue event and the impression report.
                val adRevenue = MoneyUtil.toPercent(adInfo?.ecpm)
                listener?.onRevenue(AdRevenue(adRevenue))

                // 上报打点
                RevenueUtil.reportImpression(context, adInfo, adRevenue)
            }

            override fun onAdClicked(view: ATNativeAdView?, adInfo: ATAdInfo?) {
                // Clicks are forwarded without the ad info.
                listener?.onAdClick()
            }

            override fun onAdVideoStart(view: ATNativeAdView?) {
                // 视频开始
            }

            // Video start, end and progress events are ignored by this wrapper.
            override fun onAdVideoEnd(view: ATNativeAdView?) {
            }

            override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
            }

        })
    }
}
