package com.galtenor.kxqp.util

/**
 * The app's log calls under the names its callers use. Each goes through [DebugLogger], so all of
 * them are written only while logging is enabled, and a lazy message is built only then.
 */
object SafeLogger {

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        DebugLogger.enabled = enabled
    }

    @JvmStatic
    fun log(tag: String, msg: String) = DebugLogger.verbose(tag) { msg }

    fun logText(tag: String, msg: String) = log(tag, msg)

    fun logTag(tag: String, msg: String) = log(tag, msg)

    fun logTagMessage(tag: String, msg: String) = log(tag, msg)

    fun logMessage(tag: String, msg: String) = log(tag, msg)

    fun logLazy(tag: String, msg: () -> String?) = DebugLogger.verbose(tag) { msg().toString() }

    fun logLazyDetail(tag: String, msg: () -> String?) = logLazy(tag, msg)

    fun logLazyMessage(tag: String, msg: () -> String?) = logLazy(tag, msg)

    fun logLazyTag(tag: String, msg: () -> String?) = logLazy(tag, msg)

    fun logSupplied(tag: String, msg: () -> String?) = logLazy(tag, msg)

    fun debug(tag: String, msg: () -> String?) = logLazy(tag, msg)

    fun logThrowable(tag: String, tr: Throwable?, msg: () -> String?) =
        DebugLogger.errorWithThrowable(tag, tr) { msg().toString() }
}

/** A debug line whose text is built only while logging is enabled. */
fun logD(tag: String, msg: () -> String?) = SafeLogger.logLazy(tag, msg)

/** An error line, written only while logging is enabled. */
fun loge(msg: String) = DebugLogger.error("Log") { msg }
