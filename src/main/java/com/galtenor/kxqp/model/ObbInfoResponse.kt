/*
 * Pairs an optional main and an optional patch ObbInfo; either is null when its key is absent or
 * null in the JSON.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ObbInfoResponse(
    @SerializedName("main")  val main: ObbInfo?,
    @SerializedName("patch") val patch: ObbInfo?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ObbInfoResponse
        if (main != other.main) return false
        if (patch != other.patch) return false
        return true
    }

    override fun hashCode(): Int {
        // A null part adds 0, so a response with both parts null hashes to 0 and equals any other
        // such response.
        var result = main?.hashCode() ?: 0
        result = 31 * result + (patch?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ObbInfoResponse(main=$main, patch=$patch)"
    }

}
