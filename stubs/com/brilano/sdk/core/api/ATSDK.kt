/*
 * Stand-in for the TopOn ad SDK (com.brilano.sdk), which is not served: only the members that the
 * app's TopOn adapters (app/topon) call. Loads succeed once ATSDK is initialized with its keys and
 * the placement id is set, and fail otherwise; shown ads are a plain placeholder. No ad is fetched.
 */
package com.brilano.sdk.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper

object ATSDK {
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun init(context: Context, appId: String, appKey: String) {
        isInitialized = appId.isNotBlank() && appKey.isNotBlank()
    }

    /** Runs a load result the way the SDK does: later, on the main thread. */
    internal fun deliver(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** Null when a load may go on, else the error it fails with. */
    internal fun loadError(placementId: String?): AdError? = when {
        !isInitialized -> AdError("1", "SDK not initialized")
        placementId.isNullOrBlank() -> AdError("2", "Placement id is empty")
        else -> null
    }
}

class AdError(val code: String, val desc: String) {
    val fullErrorInfo: String get() = "code:[$code] desc:[$desc]"
    override fun toString(): String = fullErrorInfo
}

/** The filled ad as the SDK describes it: the placeholder fills with no network price. */
class ATAdInfo(val placementId: String, val format: String) {
    val networkName: String = "placeholder"
    val networkFirmId: Int = 0
    val ecpm: Double = 0.0
    override fun toString(): String = "ATAdInfo(placementId=$placementId, format=$format, networkName=$networkName)"
}

/** What checkAdStatus reports: whether an ad is ready and the one that would be shown. */
class ATAdStatusInfo(val isReady: Boolean, val atTopAdInfo: ATAdInfo?) {
    override fun toString(): String = "ATAdStatusInfo(isReady=$isReady, atTopAdInfo=$atTopAdInfo)"
}
