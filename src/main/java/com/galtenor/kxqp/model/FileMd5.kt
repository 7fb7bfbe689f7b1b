package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class FileMd5(
    @SerializedName("name") val path: String,
    @SerializedName("md5") val md5: String
) {

    /**
     * Entries are equal only when both path and md5 match, and hashCode combines the same pair.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileMd5) return false

        if (path != other.path) return false
        if (md5 != other.md5) return false

        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileMd5(path=$path, md5=$md5)"
    }

}
