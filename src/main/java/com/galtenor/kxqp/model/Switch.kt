package com.galtenor.kxqp.model

import java.util.Objects
import json.SerializedName

open class Switch {
    @SerializedName("open")
    var open = 0
    @SerializedName("proportion")
    var proportion: Int? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val aSwitch = o as Switch
        // proportion is nullable: two nulls are equal, but null and 0 are not.
        return if (open != aSwitch.open) false else proportion == aSwitch.proportion
    }

    override fun hashCode(): Int {
        // A null proportion contributes 0 to the hash.
        return Objects.hash(open, proportion)
    }

    override fun toString(): String {
        return "Switch{" +
                "open=" + open +
                ", proportion=" + proportion +
                '}'
    }
}
