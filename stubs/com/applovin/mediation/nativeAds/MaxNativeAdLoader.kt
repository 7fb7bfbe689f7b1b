/*
 * Stand-in for AppLovin MAX's native ads (see com/applovin/mediation/MaxAd.kt): the loader fills
 * the app's template view with plain placeholder assets (body and button words, a coloured media
 * area); its revenue is reported once the view is on screen, its clicks from the view.
 */
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxStandIn

class MaxNativeAd internal constructor() {
    val body: String = "Sponsored"
    val callToAction: String = "Open"
}

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, nativeAd: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(nativeAd: MaxAd) {}
}

class MaxNativeAdViewBinder private constructor(
    val layoutResourceId: Int,
    val bodyTextViewId: Int,
    val mediaContentViewGroupId: Int,
    val optionsContentViewGroupId: Int,
    val callToActionButtonId: Int,
) {
    class Builder(private val layoutResourceId: Int) {
        private var body = 0
        private var media = 0
        private var options = 0
        private var cta = 0

        fun setBodyTextViewId(id: Int) = apply { body = id }
        fun setMediaContentViewGroupId(id: Int) = apply { media = id }
        fun setOptionsContentViewGroupId(id: Int) = apply { options = id }
        fun setCallToActionButtonId(id: Int) = apply { cta = id }
        fun build() = MaxNativeAdViewBinder(layoutResourceId, body, media, options, cta)
    }
}

class MaxNativeAdView(internal val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true)
    }

    internal fun render(ad: MaxNativeAd) {
        findViewById<TextView>(binder.bodyTextViewId)?.text = ad.body
        findViewById<TextView>(binder.callToActionButtonId)?.text = ad.callToAction
        findViewById<ViewGroup>(binder.mediaContentViewGroupId)?.apply {
            removeAllViews()
            addView(View(context).apply { setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE)) }, LayoutParams(-1, -1))
        }
    }
}

class MaxNativeAdLoader(private val adUnitId: String) {
    private var placement: String? = null
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setPlacement(placement: String?) {
        this.placement = placement
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun setNativeAdListener(listener: MaxNativeAdListener?) {
        this.listener = listener
    }

    fun loadAd(view: MaxNativeAdView) {
        val error = MaxStandIn.loadError(adUnitId)
        MaxStandIn.deliver {
            if (error != null) {
                listener?.onNativeAdLoadFailed(adUnitId, error)
                return@deliver
            }
            val ad = MaxAd(adUnitId, placement, MaxNativeAd())
            view.render(ad.nativeAd!!)
            view.setOnClickListener { listener?.onNativeAdClicked(ad) }
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)
                    revenueListener?.onAdRevenuePaid(ad)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
            listener?.onNativeAdLoaded(view, ad)
        }
    }

    fun destroy(ad: MaxAd) = Unit

    fun destroy() = Unit
}
