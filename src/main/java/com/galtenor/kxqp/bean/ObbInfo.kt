/*
 * Describes one OBB file, filled by Gson from the JSON keys size, url, md5 and obbver. Setters are
 * private, so outside code cannot assign these values.
 */
package com.galtenor.kxqp.bean

import com.google.gson.annotations.SerializedName

class ObbInfo {

    /**
     * 单位：字节
     */
    @SerializedName("size")
    var size: Long = 0
        private set
    /**
     * url and md5 are lateinit, so toString, equals or hashCode on an instance Gson never filled
     * throws on first access.
     */
    @SerializedName("url")
    lateinit var url: String
        private set
    @SerializedName("md5")
    lateinit var md5: String
        private set
    @SerializedName("obbver")
    var obbVer: Long = 0
        private set

    override fun toString(): String {
        return "ObbInfo(size=$size, url='$url', md5='$md5', obbVer=$obbVer)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObbInfo) return false

        if (size != other.size) return false
        if (url != other.url) return false
        if (md5 != other.md5) return false
        if (obbVer != other.obbVer) return false

        return true
    }

    /**
     * Folds all four fields with the 31 multiplier, matching the fields compared in equals.
     */
    override fun hashCode(): Int {
        var result = size.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + obbVer.hashCode()
        return result
    }
}
