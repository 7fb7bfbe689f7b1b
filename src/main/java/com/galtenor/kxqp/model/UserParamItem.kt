package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * One named user parameter of [UserParamsUpdateRequest].
 */
data class UserParamItem(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String
)
