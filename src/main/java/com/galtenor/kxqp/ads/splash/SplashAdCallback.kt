/*
 * Splash-ad listener that keeps per-slot counters in the shared AdSwitchPrefs store and then
 * releases a waiting ContinueCallback. Clicks and shows reset the slot's failure count and stamp
 * both the slot's and the global last time. Failures add one to the failure count. Rewarded,
 * failed and closed events all go through finishOnce.
 */
package com.galtenor.kxqp.ads.splash

import com.galtenor.kxqp.ads.callback.NativeAdListener
import com.galtenor.kxqp.ads.keys.AdKeyBuilder
import com.galtenor.kxqp.ads.model2.AdError2
import com.galtenor.kxqp.ads.util.AdSwitchPrefs
import com.galtenor.kxqp.util.LogUtil
import com.tellatia.l6v.callback.ContinueCallback

/**
 * 开屏广告事件回调
 */
open class SplashAdCallback constructor(
    private val placeId: Int,
    private val callback: ContinueCallback
    ) :NativeAdListener {

    companion object {
        private const val TAG = "MySplashCallback"
    }

    private var finished = false

    override fun onAdLoaded() {
        LogUtil.b(TAG,"onAdLoaded: ")
    }

    override fun onAdClicked() {
        val curTime = System.currentTimeMillis()
        val placeStr = AdKeyBuilder.slotName(placeId)

        // Keys join the slot name and a suffix: placeId 2 writes sl_2failedcount and sl_2lasttime,
        // while an unlisted id writes under bl_1. The bare lasttime key is shared by all slots.
        AdSwitchPrefs.instance.adSwitcherTimePrefs.edit()
            .putInt(placeStr + "failedcount",0)
            .putLong(placeStr + "lasttime",curTime)
            .putLong("lasttime",curTime)
            .apply()
    }

    override fun onAdShown() {
        // A show is recorded exactly like a click.
        onAdClicked()
    }

    /**
     * Rewarded, failed and closed all release the caller, at most once.
     */
    override fun onAdRewarded() {
        LogUtil.b(TAG,"onAdDismissed: ")
        finishOnce()
    }

    override fun onAdFailed(adError: AdError2) {
        LogUtil.c(TAG,"adError:$adError")
        val placeStr = AdKeyBuilder.slotName(placeId)
        // The count is read and then written back plus one, so a stored 2 becomes 3.
        val count = AdSwitchPrefs.instance.adSwitcherTimePrefs.getInt(placeStr + "failedcount",0)
        AdSwitchPrefs.instance.adSwitcherTimePrefs.edit()
            .putInt(placeStr + "failedcount",count + 1)
            .apply()
        finishOnce()
    }

    override fun onAdClosed() {
        finishOnce()
    }

    /**
     * Hands control back to the caller only once, however many terminal events arrive.
     */
    @Synchronized
    fun finishOnce() {
        if (finished) return
        finished = true
        callback.onContinue()
    }
}
