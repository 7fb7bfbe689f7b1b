package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * 当前价格
 */
data class CurrSku(
        @SerializedName("monthPrice")
        var monthPrice: String? = null,
        @SerializedName("quarterPrice")
        var quarterPrice: String? = null,
        @SerializedName("yearPrice")
        var yearPrice: String? = null,
        @SerializedName("trialPrice")
        var trialPrice: String? = null
)
