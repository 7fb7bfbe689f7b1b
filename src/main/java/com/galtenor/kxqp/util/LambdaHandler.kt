package com.galtenor.kxqp.util

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Runs on the main looper. block gets the handler as receiver and does nothing by default.
 */
class LambdaHandler(
    private val block: Handler.(Message) -> Unit = {}) : Handler(Looper.getMainLooper()){

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        block(this, msg)
    }

}
