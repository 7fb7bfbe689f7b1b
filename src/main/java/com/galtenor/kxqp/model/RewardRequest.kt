/*
 * Gson-mapped pair of a numeric type and an optional gmail string.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardRequest (
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("gmail")
        var gmail: String? = null
)
