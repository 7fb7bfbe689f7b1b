/*
 * Wraps a preloaded AdView for later display, treating it as valid for one hour through
 * timeoutMillis.
 */
package com.galtenor.kxqp.ads.admob

import android.view.ViewGroup
import com.galtenor.kxqp.ads.base.ViewAd
import com.galtenor.kxqp.ads.callback.AdListener2
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import java.util.concurrent.TimeUnit

class CachedBannerAd(cache: AdView) : ViewAd(cache) {

    private val validMillis = TimeUnit.HOURS.toMillis(1L)

    override val timeoutMillis: Long
        get() = validMillis

    override fun show(containerView: ViewGroup, callback: AdListener2) {
        containerView.addView(getView())
        markUsed()
        (getView() as? AdView)?.adListener = object : AdListener() {
            override fun onAdClicked() {
                callback.onAdClicked()
            }
        }
    }
}
