package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * 设备归因
 *
 * Only campaign id, campaign name and network are readable; every field may be null when absent
 * from the data.
 */
data class DeviceAttribution(
        @SerializedName("network")
        val network: String?,
        @SerializedName("campaign_id")
        val campaignId: String?,
        @SerializedName("campaign_name")
        val campaignName: String?,
        @SerializedName("passthrough")
        private val passthrough: String?,
        @SerializedName("match_type")
        private val matchType: Int?,
        @SerializedName("click_timestamp")
        private val clickTimestamp: Long?
)
