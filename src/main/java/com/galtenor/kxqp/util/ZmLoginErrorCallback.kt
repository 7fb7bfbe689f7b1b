/*
 * Error consumer for the login request: any throwable ends the flow by calling onFinished on the
 * callback, if one is present.
 */
package com.galtenor.kxqp.util

import callback.LoginCallback
import io.reactivex.functions.Consumer

internal class ZmLoginErrorCallback(
    private val callback: LoginCallback?
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onLoginError(throwable)
    }

    private fun onLoginError(throwable: Throwable) {
        callback?.onFinished()
    }
}
