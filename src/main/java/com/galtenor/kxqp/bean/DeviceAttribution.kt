package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * 设备归因
 */
data class DeviceAttribution(
        @SerializedName("network")
        private val network: String?,
        @SerializedName("campaign_id")
        private val campaignId: String?,
        @SerializedName("campaign_name")
        private val campaignName: String?,
        @SerializedName("passthrough")
        private val passthrough: String?,
        @SerializedName("match_type")
        private val matchType: Int?,
        @SerializedName("click_timestamp")
        private val clickTimestamp: Long?
) {

    /**
     * Only campaign id, campaign name and network are exposed; every field may be null when absent
     * from the data.
     */
    fun getCampaignId(): String? = campaignId

    fun getCampaignName(): String? = campaignName
    fun getNetwork():String? = network
}
