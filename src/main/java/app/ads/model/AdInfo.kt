package app.ads.model

import ads.base.AdCacheObject

/**
 * What a network hands back when an ad has loaded: the loaded ad itself, the network that filled
 * it and its price.
 */
class AdInfo(
    val loadedAd: AdCacheObject,
    val subPlatform: String = "",
    val price: Double = 0.0,
) {
    override fun toString(): String = "AdInfo(subPlatform=$subPlatform, price=$price, loadedAd=$loadedAd)"
}
