package com.galtenor.kxqp.model

import json.SerializedName

/**
 * params is private, so outside code can set it only through the constructor.
 */
data class UserParamsUpdateRequest(
    @SerializedName("params") private val params: List<UserParamItem>
) {

}
