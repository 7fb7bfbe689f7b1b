/*
 * Holds the video part of a VAST ad, filled one field at a time through setters. Only clickUrl,
 * height, mediaUrl and width can be read back; the rest appear only in toString, and clickTracking
 * is a list callers append to in place.
 */
package ad.stats

/**
 *
 * 描述、视频信息
 */
class VastVideoAd {
    private var type: String? = null
    private var width: Int? = null
    private var height: Int? = null
    private var delivery: String? = null
    private var bitrate: Int? = null
    private var maintainAspectRatio: Boolean? = null
    private var scalable: Boolean? = null
    private var mediaUrl: String? = null
    /**
     * Unlike the other fields, duration is non-null and stays 0 until setDuration is called.
     */
    private var duration: Int = 0
    private var clickUrl: String? = null
    /**
     * toString reports this list under the name clickTrackingUrl.
     */
    val clickTracking: MutableList<String> = mutableListOf()

    fun getClickUrl() = clickUrl

    fun getHeight() = height

    fun getMediaUrl() = mediaUrl

    fun getWidth() = width

    fun setBitrate(bitrate: Int?) {
        this.bitrate = bitrate
    }

    fun setClickUrl(clickUrl: String?) {
        this.clickUrl = clickUrl
    }

    fun setDelivery(delivery: String?) {
        this.delivery = delivery
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setMaintainAspectRatio(maintainAspectRatio: Boolean?) {
        this.maintainAspectRatio = maintainAspectRatio
    }

    fun setMediaUrl(mediaUrl: String?) {
        this.mediaUrl = mediaUrl
    }

    fun setScalable(scalable: Boolean?) {
        this.scalable = scalable
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    override fun toString(): String {
        return "VastVideoAd(type=$type, width=$width, height=$height, delivery=$delivery, " +
                "bitrate=$bitrate, maintainAspectRatio=$maintainAspectRatio, scalable=$scalable, " +
                "mediaUrl=$mediaUrl, duration=$duration, clickUrl=$clickUrl, " +
                "clickTrackingUrl=$clickTracking)"
    }


}
