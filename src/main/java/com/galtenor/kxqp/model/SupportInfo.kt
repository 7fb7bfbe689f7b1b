/*
 * Gson-mapped record of a package name, a long update time and an integer flag.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class SupportInfo(
    @SerializedName("pkg") val packageName: String,
    @SerializedName("time") val lastUpdateTime: Long,
    @SerializedName("flag") val supportFlag: Int
)
