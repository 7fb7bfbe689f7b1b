package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * The push registration the server is told about: the FCM token and the push channel type.
 */
data class PushInfo(
    @SerializedName("token") val token: String,
    @SerializedName("type") val type: Int
)
