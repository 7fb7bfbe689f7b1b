/*
 * Gson-mapped counters beside a status code: remaining fills watchLimit, watched fills watched,
 * and exchangeable fills leftExchange.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardUserData(
        @SerializedName("code")
        var statusCode: Int = 0,
        @SerializedName("remaining")
        var watchLimit: Int = 0,
        @SerializedName("watched")
        var watched: Int = 0,
        @SerializedName("exchangeable")
        var leftExchange: Int = 0
)
