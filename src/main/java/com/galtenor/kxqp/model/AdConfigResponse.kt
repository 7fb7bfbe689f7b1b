/*
 * Carries the ad settings for one placement as parsed by Gson. Every field is nullable, so a key
 * missing from the JSON stays null rather than turning into zero. equals and hashCode cover all
 * nine fields, and two nulls count as equal.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class AdConfigResponse {
    @SerializedName("place_id")
    var placeId: Int? = null
    @SerializedName("start_time")
    var startTime: Int? = null
    @SerializedName("loop_time")
    var loopTime: Long? = null
    @SerializedName("interval_time")
    var intervalTime: Long? = null
    @SerializedName("failed_limit")
    var failedLimit: Int? = null
    /**
     * This and the other private-setter fields can be read from outside but only assigned inside
     * the class; Gson still writes them by reflection.
     */
    @SerializedName("resume_pull_time")
    var resumePullTime: Long? = null
        private set
    @SerializedName("native_banner_pages")
    var nativeBannerPages: Int? = null
        private set
    /**
     * Gson reads splash_out_time, or add_pull_time when that key is used instead. If both keys
     * appear, the one processed last in the JSON wins.
     */
    @SerializedName(value = "splash_out_time", alternate = ["add_pull_time"])
    var splashOutTime1: Long? = null
    /**
     * The direct_pull_time key lands in splashOutTime2, even though the key and the field have
     * different names.
     */
    @SerializedName("direct_pull_time")
    var splashOutTime2: Long? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdConfigResponse
        if (placeId != other.placeId) return false
        if (startTime != other.startTime) return false
        if (loopTime != other.loopTime) return false
        if (intervalTime != other.intervalTime) return false
        if (failedLimit != other.failedLimit) return false
        if (resumePullTime != other.resumePullTime) return false
        if (nativeBannerPages != other.nativeBannerPages) return false
        if (splashOutTime1 != other.splashOutTime1) return false
        if (splashOutTime2 != other.splashOutTime2) return false

        return true
    }

    override fun hashCode(): Int {
        // Int? fields are added directly, with null as 0. Long? fields go through hashCode, which
        // folds the high and low 32 bits together, so a loopTime of 5 contributes 5.
        var result = placeId ?: 0
        result = 31 * result + (startTime ?: 0)
        result = 31 * result + (loopTime?.hashCode() ?: 0)
        result = 31 * result + (intervalTime?.hashCode() ?: 0)
        result = 31 * result + (failedLimit?.hashCode() ?: 0)
        result = 31 * result + (resumePullTime?.hashCode() ?: 0)
        result = 31 * result + (nativeBannerPages?.hashCode() ?: 0)
        result = 31 * result + (splashOutTime1?.hashCode() ?: 0)
        result = 31 * result + (splashOutTime2?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdConfig(placeId=$placeId, startTime=$startTime, loopTime=$loopTime, intervalTime=$intervalTime, failedLimit=$failedLimit, resumePullTime=$resumePullTime, nativeBannerPages=$nativeBannerPages, splashOutTime1=$splashOutTime1, splashOutTime2=$splashOutTime2)"
    }

}
