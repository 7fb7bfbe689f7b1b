package app.ads.model

/**
 * What a network reports when an ad is shown: the network that filled it.
 */
class AdShowInfo(val subPlatform: String = "") {
    override fun toString(): String = "AdShowInfo(subPlatform=$subPlatform)"
}
