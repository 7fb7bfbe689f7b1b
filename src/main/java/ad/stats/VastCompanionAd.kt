/*
 * Holds the non-video companion part of a VAST ad as nullable fields filled by setters. Apart from
 * clickTracking, which callers append to directly, the values can only be read through toString.
 */
package ad.stats

/**
 * 描述、非视频部分的信息
 */
class VastCompanionAd {
    private var type: String? = null
    private var assetWidth: Int? = null
    private var assetHeight: Int? = null
    private var width: Int? = null
    private var height: Int? = null
    private var mediaUrl: String? = null
    private var clickUrl: String? = null
    /**
     * Click-tracking URLs; the list is created empty with this object, and callers add to it in
     * place.
     */
    val clickTracking: MutableList<String> = mutableListOf()

    fun setAssetHeight(assetHeight: Int?) {
        this.assetHeight = assetHeight
    }

    fun setAssetWidth(assetWidth: Int?) {
        this.assetWidth = assetWidth
    }

    fun setClickUrl(clickUrl: String?) {
        this.clickUrl = clickUrl
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setMediaUrl(mediaUrl: String?) {
        this.mediaUrl = mediaUrl
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    override fun toString(): String {
        return "VastCompanionAd(type=$type, assetWidth=$assetWidth, assetHeight=$assetHeight," +
                " width=$width, height=$height, mediaUrl=$mediaUrl," +
                " clickUrl=$clickUrl, clickTracking=$clickTracking)"
    }


}
