/*
 * Holds one cached ad object for AppOpenAdListener callers; setting the value marks it LOADED and
 * starts the inherited expiry timer.
 */
package com.galtenor.kxqp.ads.base

import android.app.Activity
import com.galtenor.kxqp.ads.callback.AppOpenAdListener
import com.galtenor.kxqp.ads.util.AdCacheState

abstract class ValueAd<T> : TimedAd() {

    private var value: T? = null

    fun getValue(): T? {
        return value
    }

    fun setValue(value: T) {
        this.value = value

        scheduleExpiry()
    }

    fun isUsing(): Boolean {
        return value != null && state == AdCacheState.USING
    }

    abstract fun show(activity: Activity, callback: AppOpenAdListener)
}
