package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class FileMd5(
    @SerializedName("name") val name: String,
    @SerializedName("md5") val md5: String
) {

    /**
     * Entries are equal only when both name and md5 match, and hashCode combines the same pair.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileMd5) return false

        if (name != other.name) return false
        if (md5 != other.md5) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileMd5(name=$name, md5=$md5)"
    }

}
