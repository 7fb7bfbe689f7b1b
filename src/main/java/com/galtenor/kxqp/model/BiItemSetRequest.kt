/*
 * Batch request body that serializes to user, header and events objects, sending several events in
 * one call.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class BiItemSetRequest(
    @SerializedName("user")
    val user: BiItemSetUser,
    @SerializedName("header")
    val header: BiItemSetHeader,
    @SerializedName("events")
    val events: List<BiItemSetEvent>
)
