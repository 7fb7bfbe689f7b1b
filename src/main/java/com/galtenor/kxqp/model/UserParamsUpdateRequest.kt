/*
 * Wraps a private list of UserParamItem under the JSON key params.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

data class UserParamsUpdateRequest(
    @SerializedName("params") private val params: List<UserParamItem>
) {

}
