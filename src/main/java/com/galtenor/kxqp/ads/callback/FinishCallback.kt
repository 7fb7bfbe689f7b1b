/*
 * Signals that BaseFactory.init has completed; it carries no result or error.
 */
package com.galtenor.kxqp.ads.callback

interface FinishCallback {

    fun onFinish()
}
