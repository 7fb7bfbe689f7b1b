/*
 * Request body carrying tid plus optional ad network and campaign details; with default settings,
 * Gson leaves null fields out.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class AttributionReportRequest(
    @SerializedName("tid")
    private val tid: String,
    @SerializedName("ad_network")
    private val ad_network: String? = null,
    @SerializedName("remote_campaign_id")
    private val remote_campaign_id: String? = null,
    @SerializedName("campaign_name")
    private val campaign_name: String? = null,
)
