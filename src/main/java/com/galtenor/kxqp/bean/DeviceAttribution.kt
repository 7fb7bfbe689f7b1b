package com.galtenor.kxqp.bean

import serialization.SerialField

/**
 * 设备归因
 */
data class DeviceAttribution(
        @SerialField("network")
        private val network: String?,
        @SerialField("campaign_id")
        private val campaignId: String?,
        @SerialField("campaign_name")
        private val campaignName: String?,
        @SerialField("passthrough")
        private val passthrough: String?,
        @SerialField("match_type")
        private val matchType: Int?,
        @SerialField("click_timestamp")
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
