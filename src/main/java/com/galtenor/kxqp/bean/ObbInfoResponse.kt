/*
 * Holds the server's OBB answer for one package and version code, with optional main and patch
 * ObbInfo entries mapped by Gson. equals and hashCode cover all four properties, while toString
 * prints only the two entries.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

/**
 * <p>

 *   获取obb文件相关信息的回调
 * <p/>
 *
 */
class ObbInfoResponse {

    /**
     * packageName is lateinit, so equals or hashCode on an unfilled instance throws.
     */
    @SerializedName("packageName")
    lateinit var packageName: String
    @SerializedName("versionCode")
    var versionCode: Long = 0

    /**
     * main and patch stay null when the JSON omits them; equals accepts null, and hashCode counts
     * a null entry as 0.
     */
    @SerializedName("main")
    var main: ObbInfo? = null
        private set
    @SerializedName("patch")
    var patch: ObbInfo? = null
        private set

    override fun toString(): String {
        return "ObbInfoResponse(main=$main, patch=$patch)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObbInfoResponse) return false

        if (packageName != other.packageName) return false
        if (versionCode != other.versionCode) return false
        if (main != other.main) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + (main?.hashCode() ?: 0)
        result = 31 * result + (patch?.hashCode() ?: 0)
        return result
    }
}
