/*
 * Header block of an event batch, naming only the app.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class BiItemSetHeader(
    @SerializedName("app_name")
    val appName: String,
)
