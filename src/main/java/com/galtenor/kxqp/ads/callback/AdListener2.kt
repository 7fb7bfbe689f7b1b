/*
 * Callbacks used by ViewAd and ViewAdFactory, covering load, failure, shown, clicked and closed.
 */
package com.galtenor.kxqp.ads.callback

import com.galtenor.kxqp.ads.model2.AdError2

interface AdListener2 {

    fun onAdLoaded()

    fun onAdFailed(adError: AdError2)

    fun onAdShown()

    fun onAdClicked()

    fun onAdClosed()
}
