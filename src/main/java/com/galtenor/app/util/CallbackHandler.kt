/*
 * Main-looper Handler that runs the base handling, then passes each message to the constructor
 * block with the handler as receiver.
 */
package com.galtenor.app.util

import android.os.Handler
import android.os.Looper
import android.os.Message

class CallbackHandler(private val block: Handler.(Message) -> Unit = {}) :
    Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        block(this@CallbackHandler, msg)
    }
}
