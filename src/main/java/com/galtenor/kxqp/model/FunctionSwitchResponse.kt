/*
 * Gson-mapped set of five optional feature switches, each a private field filled from its own JSON
 * key and left null when the key is absent. Callers reach them only through switches, which
 * returns them as one array of the common Switch type. Equality and hashing go field by field
 * across all five.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class FunctionSwitchResponse {

    @SerializedName("add_support")
    private var addSupportSwitch: AddSupportSwitch? = null

    @SerializedName("anr")
    private var anrTraceSwitch: AnrTraceSwitch? = null

    @SerializedName("start_support")
    private var startSupportSwitch: StartSupportSwitch? = null

    @SerializedName("umengSwitch")
    private var umengSwitch: UmengSwitch? = null

    @SerializedName("zendeskSwitch")
    private var zendeskSwitch: ZendeskSwitch? = null

    /**
     * Builds a new array on each read, always of length 5, in the order umengSwitch,
     * zendeskSwitch, anrTraceSwitch, addSupportSwitch, startSupportSwitch, with null slots for
     * missing switches, so callers must skip nulls.
     */
    val switches: Array<Switch?>
        get() = arrayOf<Switch?>(umengSwitch, zendeskSwitch, anrTraceSwitch, addSupportSwitch, startSupportSwitch)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes rather than using an is check.
        if (other?.javaClass != javaClass) return false

        other as FunctionSwitchResponse

        if (umengSwitch != other.umengSwitch) return false
        if (zendeskSwitch != other.zendeskSwitch) return false
        if (anrTraceSwitch != other.anrTraceSwitch) return false
        if (addSupportSwitch != other.addSupportSwitch) return false
        if (startSupportSwitch != other.startSupportSwitch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = umengSwitch?.hashCode() ?: 0
        result = 31 * result + (zendeskSwitch?.hashCode() ?: 0)
        result = 31 * result + (anrTraceSwitch?.hashCode() ?: 0)
        result = 31 * result + (addSupportSwitch?.hashCode() ?: 0)
        result = 31 * result + (startSupportSwitch?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FunctionSwitchResponse(" +
            "umengSwitch=$umengSwitch, " +
            "zendeskSwitch=$zendeskSwitch, " +
            "anrTraceSwitch=$anrTraceSwitch, " +
            "addSupportSwitch=$addSupportSwitch, " +
            "startSupportSwitch=$startSupportSwitch)"
    }

}
