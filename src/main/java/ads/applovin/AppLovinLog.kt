package ads.applovin

import com.galtenor.kxqp.util.SafeLogger

/** The AppLovin adapters' debug log; the message is built only when logging is on. */
internal object logger {
    fun d(tag: String = "AppLovin", message: () -> String) = SafeLogger.logLazy(tag, message)
}
