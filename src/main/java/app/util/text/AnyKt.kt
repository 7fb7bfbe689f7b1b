package app.util.text

import kotlinx.coroutines.runBlocking

/** Return this if not null, otherwise default. */
fun <T> T?.orDefault(defaultValue: T): T = this ?: defaultValue

/** Return this if not null, otherwise call the lambda to produce default. */
fun <T : Any> T?.orElseLazy(defaultValue: () -> T): T = this ?: defaultValue()

/** Run a block, catching and printing any exception it throws. */
fun runIgnoringExceptions(block: () -> Any?) {
    // Only Exception is caught; Errors still propagate.
    try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Run a suspend block on the current thread and return its result.
 */
fun <T> runSuspend(block: suspend () -> T): T = runBlocking { block() }
