package com.galtenor.kxqp.util

/** Debug switches of the domain failover; a release build mocks no failure. */
object Mock {
    /** True only in a debug build that sends a canned lookup failure with the backup-domain request. */
    @JvmStatic
    fun isBackUp1(): Boolean = false
}
