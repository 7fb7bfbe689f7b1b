/*
 * Bundles an event id, a video count and nullable lists of RewardPlace and RewardRule entries read
 * from the location and exchange_rule keys.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardRuleInfo(
        @SerializedName("event_id")
        val eventId: String,
        @SerializedName("location")
        val places: List<RewardPlace>?,
        @SerializedName("exchange_rule")
        val rules: List<RewardRule>?,
        @SerializedName("video_num")
        val videoNum: Int
)
