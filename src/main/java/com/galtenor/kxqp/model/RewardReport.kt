/*
 * Holds a single status code that Gson reads from the JSON key code.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardReport(
        @SerializedName("code")
        var rewardStatusCode: Int = 0
)
