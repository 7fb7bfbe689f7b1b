/*
 * Holds a string set read from abVersion and an integer read from tzNew; either stays null when
 * its key is missing.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ServiceAbInfo {
    @SerializedName("abVersion")
    var abGroupList: Set<String>? = null
    @SerializedName("tzNew")
    var serviceNewUser: Int? = null

    override fun toString(): String {
        return "ServiceAbInfo(abGroupList=$abGroupList, serviceNewUser=$serviceNewUser)"
    }
}
