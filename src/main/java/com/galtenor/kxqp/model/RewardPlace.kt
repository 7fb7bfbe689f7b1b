/*
 * Gson-mapped description of one reward location: the JSON key location fills placeId, tips fills
 * hint, and every field has a default when its key is absent.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class RewardPlace(
        @SerializedName("location")
        var placeId: Int = 0,
        @SerializedName("tips")
        var hint: String? = null,
        @SerializedName("rights")
        var rights: Int = 0,
        @SerializedName("icon_file")
        var iconUrl: String? = null,
        @SerializedName("icon_name")
        var iconName: String? = null,
        @SerializedName("rule_text")
        var ruleText: String? = null
)
