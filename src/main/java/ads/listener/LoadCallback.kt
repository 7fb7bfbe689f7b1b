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

    /** The names under which the network adapters report the same results. */
    fun onLoaded(adInfo: AdInfo) = onAdLoaded(adInfo)
    fun onSuccess(adInfo: AdInfo) = onAdLoaded(adInfo)
    fun onLoadFailed(adError: AdError2) = onAdFailedToLoad(adError)
    fun onFailure(adError: AdError2) = onAdFailedToLoad(adError)
    fun onError(adError: AdError2) = onAdFailedToLoad(adError)
}
