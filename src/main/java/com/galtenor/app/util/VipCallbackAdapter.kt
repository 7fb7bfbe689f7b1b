/*
 * Adapts two lambdas to VipCallback: onSuccess runs the first, onError runs the second whatever
 * the code, and onRightsUnavailable does nothing.
 */
package com.galtenor.app.util

/**
 * VipCallback的适配器
 */
class VipCallbackAdapter (private val successCallback: () -> Unit, private val failureCallback: () -> Unit) : VipRequester.VipCallback {
    override fun onSuccess() {
        successCallback.invoke()
    }

    override fun onRightsUnavailable() {
    }

    override fun onError(errorCode: Int) {
        failureCallback.invoke()
    }
}
