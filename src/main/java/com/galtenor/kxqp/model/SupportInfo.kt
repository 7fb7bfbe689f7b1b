package com.galtenor.kxqp.model

import json.SerializedName

data class SupportInfo(
    @SerializedName("pkg") val packageName: String,
    @SerializedName("time") val lastUpdateTime: Long,
    @SerializedName("flag") val supportFlag: Int
)
