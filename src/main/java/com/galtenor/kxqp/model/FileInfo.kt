/*
 * Describes a downloadable file by its url, size and md5 string, with value equality and hashing
 * over all three.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class FileInfo(
    @SerializedName("url") val url: String,
    @SerializedName("size") val size: Long,
    @SerializedName("md5") val md5: String
) {

    /**
     * md5 strings are compared exactly, so the same digest written in upper and lower case does
     * not match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileInfo) return false

        if (url != other.url) return false
        if (size != other.size) return false
        if (md5 != other.md5) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileInfo(url=$url, size=$size, md5=$md5)"
    }
}
