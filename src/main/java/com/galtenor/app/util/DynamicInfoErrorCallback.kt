package com.galtenor.app.util

import io.reactivex.functions.Consumer

object DynamicInfoErrorCallback : Consumer<Throwable> {
    /**
     * The cached in-memory and stored config stay in use.
     */
    override fun accept(it: Throwable) {
        // Request failures are ignored.
    }
}
