/*
 * Gson model mapping JSON "vm" to downloadUrl and "compVer" to versionCode, defaulting to empty
 * and 0.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**新版本更新器*/
class VmInfo {
    @SerializedName("vm")
    var downloadUrl = ""

    @SerializedName("compVer")
    var versionCode = 0
    override fun toString(): String {
        return "VmInfo(downloadUrl=$downloadUrl, versionCode=$versionCode)"
    }
}
