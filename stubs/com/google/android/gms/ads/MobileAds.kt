/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served: only
 * the members the app's AdMob adapters call. Loads succeed once MobileAds is initialized and the
 * unit id is set, and fail otherwise; shown ads are a plain placeholder view that pays a placeholder
 * value for each impression. No ad is fetched.
 */
package com.google.android.gms.ads

import adstub.Placeholder
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        isInitialized = true
    }

    /** Runs a load result the way the SDK does: later, on the main thread. */
    internal fun deliver(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** Null when a load may go on, else the error it fails with. */
    internal fun loadError(adUnitId: String?): LoadAdError? = when {
        !isInitialized -> LoadAdError(0, "Mobile Ads not initialized", "com.google.android.gms.ads", null)
        adUnitId.isNullOrBlank() -> LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads", null)
        else -> null
    }

    /** Loads a full-screen ad of [adUnitId] into [callback], made by [make] when the load may go on. */
    internal fun <T> load(adUnitId: String, callback: AdLoadCallback<T>, make: () -> T) {
        val error = loadError(adUnitId)
        deliver { if (error != null) callback.onAdFailedToLoad(error) else callback.onAdLoaded(make()) }
    }

    /** Shows a full-screen ad as the placeholder and tells [callback] and [paid] as the SDK does. */
    internal fun showFullScreen(activity: Activity, label: String, callback: () -> FullScreenContentCallback?,
                                paid: OnPaidEventListener?, onClose: () -> Unit = {}) {
        Placeholder.show(activity, label, onClick = { callback()?.onAdClicked() },
            onClose = { onClose(); callback()?.onAdDismissedFullScreenContent() }) {
            callback()?.onAdShowedFullScreenContent()
            callback()?.onAdImpression()
            paid?.onPaidEvent(AdValue.placeholder())
        }
    }
}

class AdRequest private constructor() {
    fun isTestDevice(context: Context): Boolean = true

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain)

class AdapterResponseInfo(val adSourceName: String)

class ResponseInfo(val loadedAdapterResponseInfo: AdapterResponseInfo?) {
    internal companion object {
        fun placeholder() = ResponseInfo(AdapterResponseInfo("AdMob Network"))
    }
}

class AdValue(val currencyCode: String, val valueMicros: Long) {
    internal companion object {
        /**
         * What an impression of the placeholder earns: the SDK reports each impression's value; with no
         * auction behind the placeholder it pays a flat 1 USD per thousand (1,000 micros).
         */
        fun placeholder() = AdValue("USD", 1_000)
    }
}

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

open class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

open class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

open class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
