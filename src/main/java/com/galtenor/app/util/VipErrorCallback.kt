/*
 * Reports a Throwable from the request stream as onError(3) on the optional callback; the
 * throwable is not passed on.
 */
package com.galtenor.app.util

import md.c_2

class VipErrorCallback(private val callback: VipRequester.VipCallback?) : c_2<Throwable?> {
    override fun accept(value: Throwable?) {
        onFailure(value!!)
    }

    private fun onFailure(throwable: Throwable) {
        callback?.onError(3)
    }
}
