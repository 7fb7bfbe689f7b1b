/*
 * Stand-in for the Google Mobile Ads SDK's native ads (NativeAd, NativeAdView, MediaView,
 * NativeAdOptions, AdLoader), which are not served: a native ad loaded from the stand-in's own
 * state carries plain placeholder assets.
 */
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

class MediaContent(private val video: Boolean) {
    fun hasVideoContent(): Boolean = video
}

class NativeAd internal constructor(val headline: String) {
    abstract class Image {
        abstract val drawable: Drawable?
        abstract val uri: Uri?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    private class PlainImage(color: Int) : Image() {
        override val drawable: Drawable = ColorDrawable(color)
        override val uri: Uri? = null
    }

    val body: String = "Sponsored"
    val callToAction: String = "Open"
    val advertiser: String? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val icon: Image? = PlainImage(Color.rgb(0x3F, 0x51, 0xB5))
    val images: List<Image> = listOf(PlainImage(Color.rgb(0x90, 0xA4, 0xAE)))
    val mediaContent: MediaContent? = MediaContent(false)
    val responseInfo: ResponseInfo = ResponseInfo.placeholder()
    internal var paidListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun destroy() = Unit

    internal fun recordImpression() {
        paidListener?.onPaidEvent(AdValue.placeholder())
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setImageScaleType(scaleType: ImageView.ScaleType) {}
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var mediaView: MediaView? = null
    var advertiserView: View? = null
    var priceView: View? = null
    var storeView: View? = null
    var starRatingView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {
        nativeAd.recordImpression()
    }
}

class NativeAdOptions private constructor(val mediaAspectRatio: Int) {
    class Builder {
        private var ratio = NATIVE_MEDIA_ASPECT_RATIO_ANY
        fun setMediaAspectRatio(ratio: Int): Builder = apply { this.ratio = ratio }
        fun setRequestCustomMuteThisAd(request: Boolean): Builder = this
        fun build() = NativeAdOptions(ratio)
    }

    companion object {
        const val NATIVE_MEDIA_ASPECT_RATIO_ANY = 1
        const val NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2
    }
}
