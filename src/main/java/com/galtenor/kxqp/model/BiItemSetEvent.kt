/*
 * One event entry: its name, params carried as a single string, and the local time in
 * milliseconds.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class BiItemSetEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("params")
    val params: String,
    @SerializedName("local_time_ms")
    val localTimeMs: Long
)
