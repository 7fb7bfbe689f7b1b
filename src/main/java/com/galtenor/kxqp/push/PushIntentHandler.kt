package com.galtenor.kxqp.push

import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.push.model.PushData

/**
 * Hands a push that opened the home screen on to [PushResolveActivity]. True when the intent came
 * from a push.
 */
object PushIntentHandler {
    @JvmStatic
    fun handleIntent(context: Context, intent: Intent?): Boolean {
        if (intent == null) return false
        val from = PushResolveActivity.getSourceFrom(intent)
        if (from == PushResolveActivity.SOURCE_INVALID) return false
        PushResolveActivity.resolve(context, PushData.findFromIntent(intent), from)
        return true
    }
}
