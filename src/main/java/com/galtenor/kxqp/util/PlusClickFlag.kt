package com.galtenor.kxqp.util

/** Set while an add that began with a tap on the home "+" is under way; read once when it ends. */
object PlusClickFlag {
    @Volatile
    private var active = false

    @JvmStatic
    fun isActive(): Boolean = active

    @JvmStatic
    fun setActive(active: Boolean) {
        this.active = active
    }
}
