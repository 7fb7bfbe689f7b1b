/*
 * Interstitial listener in which load, failure and shown default to no-ops, while clicked, closed
 * and rewarded must be implemented.
 */
package com.galtenor.kxqp.ads.callback

import com.galtenor.kxqp.ads.model2.AdError2

interface NativeAdListener {

    fun onAdLoaded() {}

    fun onAdFailed(adError: AdError2) {}

    fun onAdShown() {}

    fun onAdClicked()

    fun onAdClosed()

    fun onAdRewarded()
}
