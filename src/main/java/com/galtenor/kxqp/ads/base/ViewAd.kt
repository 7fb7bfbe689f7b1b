/*
 * Pairs a pre-built ad View with the TimedAd lifecycle; callers start its expiry themselves
 * through the public scheduleExpiry.
 */
package com.galtenor.kxqp.ads.base

import android.view.View
import android.view.ViewGroup
import com.galtenor.kxqp.ads.callback.AdListener2

abstract class ViewAd(private val cache: View) : TimedAd() {

    fun getView(): View {
        return cache
    }

    // Widens the inherited protected visibility to public.
    public override fun scheduleExpiry() {
        super.scheduleExpiry()
    }

    abstract fun show(parent: ViewGroup?, callback: AdListener2)
}
