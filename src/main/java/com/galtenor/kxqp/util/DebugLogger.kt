/*
 * Gates all logging behind the shared volatile enabled flag. The Kotlin helpers take message
 * lambdas and run them only when the flag is true, then write through android.util.Log or the
 * native h.
 */
package com.galtenor.kxqp.util

import android.util.Log

object DebugLogger {

    /** Set from SafeLogger.setLogEnabled while logs are collected. */
    @Volatile
    var enabled = false

    external fun g(enabled: Boolean)

    external fun a(tag: String, msg: String)

    external fun e(tag: String, msg: String)

    external fun b(tag: String, msg: String)

    external fun h(tag: String, txt: String)

    external fun j(tag: String, msg: String)

    /**
     * The lambda runs only when enabled is true, so building the message costs nothing while
     * logging is off.
     */
    fun verbose(tag: String, msg: () -> String) {
        if (enabled) {
            Log.v(tag, msg())
        }
    }
    fun info(tag: String, msg: () -> String) {
        if (enabled) {
            Log.i(tag, msg())
        }
    }

    /**
     * Forwards the supplied text to the native h, with the same enabled gate.
     */
    fun LogNativeText(tag: String, supplier: () -> String) {
        if (enabled) {
            h(tag, supplier())
        }
    }

    fun error(tag: String, msg: () -> String) {
        if (enabled) {
            Log.e(tag, msg())
        }
    }

    /**
     * tr may be null; it is handed to Log.e along with the message.
     */
    fun errorWithThrowable(tag: String, tr: Throwable?, msg: () -> String) {
        if (enabled) {
            Log.e(tag, msg(), tr)
        }
    }

}
