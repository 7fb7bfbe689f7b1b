/*
 * Holds one cached interstitial together with the config it was requested for, on top of TimedAd's
 * expiry lifecycle.
 */
package com.galtenor.kxqp.ads.base

import android.app.Activity
import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.model2.InterstitialAdConfig
import com.galtenor.kxqp.ads.util.AdCacheState

abstract class ConfigAd<T>(private val config: InterstitialAdConfig) : TimedAd() {

    fun getConfig(): InterstitialAdConfig {
        return config
    }

    private var value: T? = null

    fun getValue(): T? {
        return value
    }

    /**
     * Storing a value sets the state to LOADED and starts the expiry timer.
     */
    fun setValue(value: T) {
        this.value = value

        scheduleExpiry()
    }

    fun isUsing(): Boolean {
        return value != null && state == AdCacheState.USING
    }

    abstract fun show(activity: Activity, callback: NativeAdListener)
}
