package attribution.galdelia

import android.util.Log

/**
 * The attribution and campaign-strategy log. Messages go to logcat only while [isEnabled].
 */
interface Logger2 {
    val isEnabled: Boolean

    fun isDebugEnabled(): Boolean = isEnabled

    fun d(tag: String, msg: String) {
        if (isEnabled) Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (isEnabled) Log.w(tag, msg)
    }

    /** A condition that stops the flow (not initialised, no SDK). */
    fun c(tag: String, msg: String) {
        if (isEnabled) Log.e(tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) {
        if (isEnabled) Log.e(tag, msg, t)
    }

    companion object {
        /** Quiet unless a caller hands in its own logger. */
        fun defaultLogger(): Logger2 = object : Logger2 {
            override val isEnabled = false
        }
    }
}
