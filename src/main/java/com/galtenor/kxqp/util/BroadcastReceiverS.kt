/*
 * Adapts a lambda into a BroadcastReceiver: each received broadcast passes the receiver itself,
 * the context and the intent to the block.
 */
package com.galtenor.kxqp.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BroadcastReceiverS(
    private val block : (BroadcastReceiver, Context?, Intent?) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        block(this, context, intent)
    }
}
