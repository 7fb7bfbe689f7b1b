package ads.listener

import app.ads.model.AdError2
import app.ads.model.AdInfo

/**
 * Load result of one ad config, from the network adapter back to the channel and the parallel
 * batch (AdManagerP).
 */
interface LoadCallback {
    fun onAdStartLoad() {}
    fun onAdLoaded(adInfo: AdInfo)
    fun onAdFailedToLoad(adError: AdError2)
}
