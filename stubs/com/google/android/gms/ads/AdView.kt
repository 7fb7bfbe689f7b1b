/*
 * Stand-in for the Google Mobile Ads SDK's banner (AdView, AdSize), which is not served: a plain
 * placeholder view loaded from the stand-in's own state.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getPortraitAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, maxOf(50, width * 50 / 320))
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var paidListener: OnPaidEventListener? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun loadAd(request: AdRequest) {
        val error = MobileAds.loadError(adUnitId)
        MobileAds.deliver {
            if (error != null) {
                adListener?.onAdFailedToLoad(error)
                return@deliver
            }
            responseInfo = ResponseInfo.placeholder()
            removeAllViews()
            setBackgroundColor(Color.rgb(0xEC, 0xEF, 0xF1))
            addView(TextView(context).apply { text = "Ad"; setTextColor(Color.rgb(0x21, 0x21, 0x21)) },
                LayoutParams(-2, -2, Gravity.CENTER))
            setOnClickListener { adListener?.onAdClicked() }
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
            paidListener?.onPaidEvent(AdValue.placeholder())
        }
    }
}
