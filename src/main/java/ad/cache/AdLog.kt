package ad.cache

import com.galtenor.kxqp.util.SafeLogger

/** Debug log of the ad channels; the message is built only when logging is on. */
internal fun logd(tag: String, message: () -> String) {
    SafeLogger.logLazy(tag, message)
}
