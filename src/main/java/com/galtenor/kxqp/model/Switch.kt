package com.galtenor.kxqp.model

import java.util.Objects
import com.google.gson.annotations.SerializedName

open class Switch {
    @SerializedName("open")
    var status = 0
    @SerializedName("proportion")
    var percent: Int? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val aSwitch = o as Switch
        // percent is nullable: two nulls are equal, but null and 0 are not.
        return if (status != aSwitch.status) false else percent == aSwitch.percent
    }

    override fun hashCode(): Int {
        // A null percent contributes 0 to the hash.
        return Objects.hash(status, percent)
    }

    override fun toString(): String {
        return "Switch{" +
                "open=" + status +
                ", proportion=" + percent +
                '}'
    }
}
