/*
 * Stand-in for the Google Mobile Ads SDK's AdLoader (not served): loads a placeholder native ad
 * from the stand-in's own state.
 */
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val listener: AdListener?,
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
) {
    fun loadAd(request: AdRequest) {
        val error = MobileAds.loadError(adUnitId)
        MobileAds.deliver {
            if (error != null) listener?.onAdFailedToLoad(error)
            else {
                onLoaded?.onNativeAdLoaded(NativeAd("Ad"))
                listener?.onAdLoaded()
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var listener: AdListener? = null
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null

        fun withAdListener(listener: AdListener): Builder = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this
        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener): Builder = apply { this.onLoaded = onLoaded }
        fun build(): AdLoader = AdLoader(adUnitId, listener, onLoaded)
    }
}
