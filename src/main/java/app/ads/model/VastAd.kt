package app.ads.model

import java.util.EnumMap

/**
 * One ad of a VAST document: impressions, the linear video, the companion image and the tracking
 * urls per playback event.
 */
class VastAd {
    var id: String = ""
    var adSystem: String = ""
    var adTitle: String = ""
    var price: Double = 0.0
    var placeId: Int = 0
    val impressions: MutableList<String> = mutableListOf()
    val trackingEvents: EnumMap<VastEvent, String> = EnumMap(VastEvent::class.java)
    val linear: Linear = Linear()
    val companionAd: CompanionAd = CompanionAd()

    /** The video part under the name the players use. */
    val videoInfo: Linear get() = linear

    class Linear {
        var type: String = ""
        var width: Int? = null
        var height: Int? = null
        var delivery: String = ""
        var bitrate: Int = 0
        var maintainAspectRatio: Boolean = false
        var scalable: Boolean = false
        var mediaUrl: String = ""
        /** Seconds. */
        var duration: Int = 0
        var clickThrough: String? = null
        val clickTracking: MutableList<String> = mutableListOf()

        val url: String get() = mediaUrl

        override fun toString(): String =
            "Linear(type=$type, width=$width, height=$height, mediaUrl=$mediaUrl, duration=$duration, clickThrough=$clickThrough)"
    }

    class CompanionAd {
        var assetWidth: Int = 0
        var assetHeight: Int = 0
        var width: Int = 0
        var height: Int = 0
        var creativeType: String = ""
        var staticResource: String = ""
        var clickThrough: String? = null
        val clickTracking: MutableList<String> = mutableListOf()

        override fun toString(): String =
            "CompanionAd(width=$width, height=$height, staticResource=$staticResource, clickThrough=$clickThrough)"
    }

    override fun toString(): String =
        "VastAd(id=$id, adSystem=$adSystem, adTitle=$adTitle, price=$price, impressions=$impressions, linear=$linear, companionAd=$companionAd, trackingEvents=$trackingEvents)"
}
