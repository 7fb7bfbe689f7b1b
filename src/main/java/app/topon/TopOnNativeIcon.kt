/*
 * Loads one TopOn native ad as a small icon unit made of a logo, title and CTA, and hands the
 * inflated view to a NativeAdCallback as a NativeIconAdResult. On success, the load listener
 * stores the result in cachedIcon and reports AdInfo with the network name and revenue. A null
 * build is reported as noFill; this happens with a destroyed context or an ad that has neither an
 * icon view nor an icon URL. show succeeds only once cachedIcon is set, and it reports notReady
 * otherwise. The whole ad view is clickable, and SDK impression and click events reach the base
 * class listener together with revenue and an impression report.
 */
package app.topon

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import ads.base.BaseAdLoader
import ads.listener.LoadCallback
import callback.NativeAdCallback
import ad.cache.MoneyUtil
import app.ads.model.AdError2
import app.ads.model.AdInfo
import app.ads.model.AdRevenue
import app.ads.model.AdShowInfo
import app.ads.model.NativeIconAdResult
import app.ads.model.PreloadedAd
import app.util.text.orDefault
import com.galtenor.kxqp.ads.topon.R
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ResourceUtil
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
 * TopOn Native icon ad wrapper.
 *
 * - 若 `material.adIconView` 不为空 => addView 直接使用；
 * - 否则 `material.iconImageUrl` 有值 => 由 [ATNativeImageView] 加载；
 * - 两者都空时直接返回 null。
 */
class TopOnNativeIcon : BaseAdLoader() {

    companion object

    /**
     * Holds the ATNative created by the latest load; each new load replaces it.
     */
    private var nativeLoader: ATNative? = null

    // TopOn Native Icon  加载的广告数据 NativeIconAdResult
    private var cachedIcon: NativeIconAdResult? = null

    override fun load(context: Context, config: PreloadedAd, callback: LoadCallback) {
        super.load(context, config, callback)

        // Declared before construction so the listener can refer to its own ATNative. It is
        // assigned before makeAdRequest, and the listener reads it only when a callback fires.
        var atNative: ATNative? = null
        atNative = ATNative(context, adConfig().adUnitId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                val atTopAdInfo: ATAdInfo? = atNative?.checkAdStatus()?.atTopAdInfo
                val native = atNative?.nativeAd
                // Revenue is computed from the top ad info, the unit config and the native ad, and
                // any of these may be null here.
                val revenue = RevenueUtil.getRevenue(atTopAdInfo, adConfig(), native)
                // 加载结果的调试描述
                val info = {
                    "onNativeAdLoaded atNative = $atNative " +
                            "\n${atNative?.checkAdStatus()} \n$atTopAdInfo \n${atTopAdInfo?.ecpm}"
                }
                // Overwrites any earlier cachedIcon. A null build becomes noFill rather than an
                // SDK error.
                cachedIcon = buildIconInfo(context, atNative, native)
                if (cachedIcon != null) {
                    callback.onAdLoaded(
                        AdInfo(
                            this@TopOnNativeIcon,
                            atTopAdInfo?.networkName.orDefault(""),
                            revenue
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
     * Serves the icon result built during load, registering the callback through attachCallback
     * before onIconAdReady.
     */
    override fun show(context: Context, callback: NativeAdCallback) {
        cachedIcon?.let {
            attachCallback(callback)
            callback.onIconAdReady(it)
        } ?: run {
            callback.onAdError(AdError2.notReady())
        }
    }

    private fun buildIconInfo(context: Context, atNative: ATNative?, nativeAd: NativeAd?): NativeIconAdResult? {
        // Checked first, so nothing is inflated for a context that CommonUtil reports as
        // destroyed.
        if (CommonUtil.isContextDestroyed(context)) return null
        if (atNative == null || nativeAd == null) return null
        val material = nativeAd.adMaterial
        // Rejecting an ad with neither an icon view nor an icon URL means that, on this path,
        // populateIconView always has a logo source.
        if (material.adIconView == null && TextUtils.isEmpty(material.iconImageUrl)) {
            return null
        }
        // The cast requires the layout's root to be an ATNativeAdView; any other root type throws
        // ClassCastException.
        val adView = ResourceUtil.inflate(context, R.layout.native_icon_ad_topon) as ATNativeAdView
        return NativeIconAdResult(populateIconView(context, nativeAd, adView))
    }

    /** 填充 TopOn 自渲染模板（logo / 标题 / CTA）。 */
    private fun populateIconView(
        context: Context,
        nativeAd: NativeAd,
        adView: ATNativeAdView
    ): View {
        // clickList gathers each view that is shown and becomes the click view list, while
        // prepareInfo records each view's role.
        val material = nativeAd.adMaterial
        val prepareInfo = ATNativePrepareInfo()
        val clickList = ArrayList<View>()

        // LOGO
        val logoContainer = adView.findViewById<FrameLayout>(R.id.native_ad_logo_container)
        val iconView = material.adIconView
        // The SDK-supplied icon view takes precedence over loading iconImageUrl.
        if (iconView != null) {
            logoContainer.addView(iconView)
            prepareInfo.setIconView(iconView)
            clickList.add(iconView)
            logoContainer.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(material.iconImageUrl)) {
            // The URL path creates an ATNativeImageView, attaches it to the container, and only
            // then sets the image.
            val atNativeImageView = ATNativeImageView(context)
            logoContainer.addView(atNativeImageView)
            atNativeImageView.setImage(material.iconImageUrl)
            prepareInfo.setIconView(atNativeImageView)
            clickList.add(atNativeImageView)
            logoContainer.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the logo's space in the layout, whereas the title and CTA collapse
            // with GONE.
            logoContainer.visibility = View.INVISIBLE
        }

        // 标题
        val titleView: TextView = adView.findViewById(R.id.tv_title)
        val title = material.title
        // An empty or null title hides the view and keeps it out of prepareInfo and the click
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
        val ctaButton: TextView = adView.findViewById(R.id.tv_cta)
        val ctaText = material.callToActionText
        if (TextUtils.isEmpty(ctaText)) {
            ctaButton.visibility = View.GONE
        } else {
            ctaButton.visibility = View.VISIBLE
            ctaButton.text = ctaText
            prepareInfo.ctaView = ctaButton
            clickList.add(ctaButton)
        }
        // The root ad view is added last, so a click anywhere on the template counts, not only on
        // the logo, title or CTA.
        clickList.add(adView)
        prepareInfo.clickViewList = clickList

        // prepare runs after clickViewList is set, so it receives the complete list, including the
        // root view.
        nativeAd.renderAdContainer(adView, adView.findViewById(R.id.rl_self_render_view))
        nativeAd.prepare(adView, prepareInfo)
        nativeAd.setNativeEventListener(object : ATNativeEventListener {
            override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?) {
                // listener can be null here. Show and revenue events are then dropped, but the
                // impression report still runs.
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

            // Video start, end and progress events are ignored by this wrapper.
            override fun onAdVideoStart(view: ATNativeAdView?) {
            }

            override fun onAdVideoEnd(view: ATNativeAdView?) {
            }

            override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
            }
        })
        // The returned root is the same view that was passed to renderAdContainer and prepare, and
        // buildIconInfo wraps it.
        return adView
    }
}
