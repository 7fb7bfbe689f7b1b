/*
 * Stand-in for the LevelPlay (ironSource) mediation SDK, com.unity3d.mediation, which is not
 * served: only the members the app's LevelPlay adapter (app/ads/levelplay) calls. Init succeeds for
 * an app key that is set and fails otherwise; loads succeed once it has, for a set ad unit; shown
 * ads are a plain placeholder. No ad is fetched.
 */
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper

object LevelPlay {
    @Volatile
    internal var initialized = false
        private set

    @JvmStatic
    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener?) {
        val ok = request.appKey.isNotBlank()
        deliver {
            initialized = ok
            if (ok) listener?.onInitSuccess(LevelPlayConfiguration(request.userId))
            else listener?.onInitFailed(LevelPlayInitError(1, "App key is empty"))
        }
    }

    /** Runs a result the way the SDK does: later, on the main thread. */
    internal fun deliver(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

class LevelPlayInitRequest private constructor(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null

        fun withUserId(userId: String?): Builder = apply { this.userId = userId }

        fun build(): LevelPlayInitRequest = LevelPlayInitRequest(appKey, userId)
    }
}

interface LevelPlayInitListener {
    fun onInitFailed(error: LevelPlayInitError)
    fun onInitSuccess(configuration: LevelPlayConfiguration)
}

class LevelPlayConfiguration(val userId: String?) {
    override fun toString(): String = "LevelPlayConfiguration(userId=$userId)"
}

class LevelPlayInitError(val errorCode: Int, val errorMessage: String) {
    override fun toString(): String = "LevelPlayInitError(errorCode=$errorCode, errorMessage=$errorMessage)"
}

class LevelPlayAdError(val adUnitId: String?, val errorCode: Int, val errorMessage: String) {
    override fun toString(): String = "LevelPlayAdError(adUnitId=$adUnitId, errorCode=$errorCode, errorMessage=$errorMessage)"
}

/** The filled ad as the SDK describes it: the placeholder fills with no network revenue. */
class LevelPlayAdInfo(val adUnitId: String, val placementName: String?) {
    val adFormat: String = "INTERSTITIAL"
    val adNetwork: String = "placeholder"
    val instanceName: String = "placeholder"
    val instanceId: String = "0"
    val auctionId: String = ""
    val ab: String = ""
    val segmentName: String = ""
    val country: String = ""
    val precision: String = ""
    val encryptedCPM: String = ""
    val revenue: Double = 0.0
    override fun toString(): String = "LevelPlayAdInfo(adUnitId=$adUnitId, placementName=$placementName, adNetwork=$adNetwork)"
}
