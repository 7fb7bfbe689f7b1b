/*
 * Holds one ad placement's settings as Gson reads them from JSON, with each property bound to a
 * snake_case key through @SerializedName. Every property is nullable and starts as null, so a key
 * missing from the JSON leaves its property null. Two configs are equal only when all fourteen
 * properties match, and hashCode and toString cover the same fourteen, so a new property must be
 * added to all three methods.
 */
package com.galtenor.kxqp.ads.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable and feeds hashCode, so a config must not change while it sits in a
 * hash-based set or map.
 */
class AdConfig {

    @SerializedName("place_id")
    var placeId: Int? = null

    @SerializedName("ad_type")
    var adType: Int? = null

    @SerializedName("ad_unit_id")
    var adUnitId: String? = null

    /**
     * startTime is an Int, while the loop, interval, splash and resume times are Long.
     */
    @SerializedName("start_time")
    var startTime: Int? = null

    @SerializedName("loop_time")
    var loopTime: Long? = null

    @SerializedName("hot_loop_time")
    var hotLoopTime: Long? = null

    @SerializedName("cold_loop_time")
    var coldLoopTime: Long? = null

    @SerializedName("interval_time")
    var intervalTime: Long? = null

    @SerializedName("hot_interval_time")
    var hotIntervalTime: Long? = null

    @SerializedName("cold_interval_time")
    var coldIntervalTime: Long? = null

    @SerializedName("failed_limit")
    var failedLimit: Int? = null

    @SerializedName("splash_out_time")
    var splashOutTime: Long? = null

    @SerializedName("resume_pull_time")
    var resumePullTime: Long? = null

    @SerializedName("native_banner_pages")
    var nativeBannerPages:Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is check means a subclass instance never equals
        // a plain AdConfig, which keeps equals symmetric.
        if (javaClass != other?.javaClass) return false

        other as AdConfig

        // Nullable values compare with ==, so two nulls match and a null never matches a value.
        if (placeId != other.placeId) return false
        if (adType != other.adType) return false
        if (adUnitId != other.adUnitId) return false
        if (startTime != other.startTime) return false
        if (loopTime != other.loopTime) return false
        if (hotLoopTime != other.hotLoopTime) return false
        if (coldLoopTime != other.coldLoopTime) return false
        if (intervalTime != other.intervalTime) return false
        if (hotIntervalTime != other.hotIntervalTime) return false
        if (coldIntervalTime != other.coldIntervalTime) return false
        if (failedLimit != other.failedLimit) return false
        if (splashOutTime != other.splashOutTime) return false
        if (resumePullTime != other.resumePullTime) return false
        if (nativeBannerPages != other.nativeBannerPages) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls count as 0 and each later field is folded in as 31 times the running result plus
        // its hash; with placeId 2 and adType 1 the result is 2, then 31 * 2 + 1 = 63, before the
        // remaining fields.
        var result = placeId ?: 0
        result = 31 * result + (adType ?: 0)
        result = 31 * result + (adUnitId?.hashCode() ?: 0)
        result = 31 * result + (startTime ?: 0)
        // Long properties contribute their hashCode, while Int properties are added as their plain
        // value.
        result = 31 * result + (loopTime?.hashCode() ?: 0)
        result = 31 * result + (hotLoopTime?.hashCode() ?: 0)
        result = 31 * result + (coldLoopTime?.hashCode() ?: 0)
        result = 31 * result + (intervalTime?.hashCode() ?: 0)
        result = 31 * result + (hotIntervalTime?.hashCode() ?: 0)
        result = 31 * result + (coldIntervalTime?.hashCode() ?: 0)
        result = 31 * result + (failedLimit ?: 0)
        result = 31 * result + (splashOutTime?.hashCode() ?: 0)
        result = 31 * result + (resumePullTime?.hashCode() ?: 0)
        result = 31 * result + (nativeBannerPages ?: 0)
        // Int arithmetic wraps silently on overflow, which is expected once many fields are folded
        // in.
        return result
    }

    override fun toString(): String {
        // Unset properties print as null, so the output shows which JSON keys were missing.
        return "AdConfig(" +
                "placeId=$placeId, " +
                "adType=$adType, " +
                "adUnitId=$adUnitId, " +
                "startTime=$startTime, " +
                "loopTime=$loopTime, " +
                "hotLoopTime=$hotLoopTime, " +
                "coldLoopTime=$coldLoopTime, " +
                "intervalTime=$intervalTime, " +
                "hotIntervalTime=$hotIntervalTime, " +
                "coldIntervalTime=$coldIntervalTime, " +
                "failedLimit=$failedLimit, " +
                "splashOutTime=$splashOutTime, " +
                "resumePullTime=$resumePullTime, " +
                "nativeBannerPages=$nativeBannerPages)"
    }


}
