/*
 * Listener for ValueAd-based ads; only onAdClicked and onAdRewarded must be implemented, and the
 * rest default to no-ops.
 */
package com.galtenor.kxqp.ads.callback

import com.galtenor.kxqp.ads.model2.AdRequestStatus

interface AppOpenAdListener {

    fun onAdLoaded() {}

    fun onAdLoadFailed(error: AdRequestStatus) {}

    fun onAdShowFailed(error: AdRequestStatus) {}

    fun onAdShown() {}

    fun onAdClicked()

    fun onAdClosed() {}

    fun onAdRewarded()
}
