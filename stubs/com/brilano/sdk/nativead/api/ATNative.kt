/*
 * Stand-in for the TopOn SDK's native ads (ATNative, NativeAd and its views; not served): a native
 * ad loaded from the stand-in's own state carries plain placeholder assets (a title, a button word,
 * a coloured media area and icon; no image is fetched). Its impression is reported once the
 * prepared view is on screen, its clicks from the views registered for them.
 */
package com.brilano.sdk.nativead.api

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.brilano.sdk.core.api.ATAdInfo
import com.brilano.sdk.core.api.ATAdStatusInfo
import com.brilano.sdk.core.api.ATSDK
import com.brilano.sdk.core.api.AdError

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(adError: AdError?)
}

interface ATNativeEventListener {
    fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?)
    fun onAdClicked(view: ATNativeAdView?, adInfo: ATAdInfo?)
    fun onAdVideoStart(view: ATNativeAdView?)
    fun onAdVideoEnd(view: ATNativeAdView?)
    fun onAdVideoProgress(view: ATNativeAdView?, progress: Int)
}

class ATNative(private val context: Context, private val placementId: String, private val listener: ATNativeNetworkListener?) {
    private var loaded: NativeAd? = null

    /** The loaded ad. */
    val nativeAd: NativeAd?
        get() = loaded

    fun checkAdStatus(): ATAdStatusInfo = ATAdStatusInfo(loaded != null, loaded?.info)

    fun makeAdRequest() {
        val error = ATSDK.loadError(placementId)
        ATSDK.deliver {
            if (error != null) {
                listener?.onNativeAdLoadFail(error)
            } else {
                loaded = NativeAd(context, ATAdInfo(placementId, "Native"))
                listener?.onNativeAdLoaded()
            }
        }
    }
}

/** The assets of a native ad. */
class ATNativeMaterial internal constructor(private val context: Context) {
    val title: String = "Ad"
    val callToActionText: String = "Open"
    val mainImageUrl: String? = null
    val imageUrlList: List<String>? = null
    val iconImageUrl: String? = null
    val adIconView: View? = ImageView(context).apply { setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5)) }

    fun getAdMediaView(container: ViewGroup?): View? = View(context).apply { setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE)) }
}

class NativeAd internal constructor(context: Context, internal val info: ATAdInfo) {
    val adMaterial: ATNativeMaterial = ATNativeMaterial(context)
    private var eventListener: ATNativeEventListener? = null

    fun setNativeEventListener(listener: ATNativeEventListener?) {
        eventListener = listener
    }

    fun renderAdContainer(adView: ATNativeAdView, selfRenderView: View?) = Unit

    fun prepare(adView: ATNativeAdView, prepareInfo: ATNativePrepareInfo) {
        prepareInfo.clickViewList?.forEach { it.setOnClickListener { eventListener?.onAdClicked(adView, info) } }
        if (adView.isAttachedToWindow) eventListener?.onAdImpressed(adView, info)
        else adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                adView.removeOnAttachStateChangeListener(this)
                eventListener?.onAdImpressed(adView, info)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/** The views of a self-rendered native ad that the SDK binds. */
class ATNativePrepareInfo {
    var mainImageView: View? = null
    var titleView: View? = null
    var ctaView: View? = null
    var clickViewList: List<View>? = null
    private var iconView: View? = null

    fun setIconView(view: View?) {
        iconView = view
    }
}

class ATNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** An image view that the SDK fills from an image address; the stand-in fetches none and shows a plain colour. */
class ATNativeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    fun setImage(url: String?) {
        setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE))
    }
}
