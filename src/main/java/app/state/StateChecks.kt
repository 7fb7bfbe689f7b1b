/*
 * Holds a helper that always throws IllegalStateException, with a default message.
 */
package app.state

import java.util.concurrent.ConcurrentHashMap

object StateChecks {
    private val cache = ConcurrentHashMap<Function0<*>, Any>()

    fun fail(message: String = "should not be called"): Nothing {
        throw IllegalStateException(message)
    }
}
