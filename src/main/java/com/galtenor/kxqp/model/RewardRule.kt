/*
 * One exchange rule mapped by Gson: the JSON key num fills videoNum and time fills rightsTime.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardRule(
        @SerializedName("rule_id")
        var ruleId: Int = 0,
        @SerializedName("num")
        var videoNum: Int = 0,
        @SerializedName("time")
        var rightsTime: Int = 0
)
