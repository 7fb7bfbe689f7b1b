package com.galtenor.app.util

import md.c_2

object DynamicInfoErrorCallback : c_2<Throwable> {
    /**
     * The cached in-memory and stored config stay in use.
     */
    override fun accept(it: Throwable) {
        // Request failures are ignored.
    }
}
