/*
 * Identifies, by unique id, the user that a batch of events belongs to.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class BiItemSetUser(
    @SerializedName("user_unique_id")
    val userUniqueId: String
)
