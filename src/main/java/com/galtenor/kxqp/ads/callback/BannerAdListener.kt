/*
 * Callbacks for NativeAdFactory loads: loaded, failed with an AdError2, or shown with an
 * AdMediaIndicator.
 */
package com.galtenor.kxqp.ads.callback

import com.galtenor.kxqp.ads.model2.AdError2
import com.galtenor.kxqp.ads.model2.AdMediaIndicator

interface BannerAdListener {

    fun onBannerLoaded()

    fun onBannerFailed(adError: AdError2)

    fun onBannerShown(indicator: AdMediaIndicator)
}
