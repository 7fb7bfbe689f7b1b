/*
 * Fire-and-forget coroutine launchers. Each call builds a new CoroutineScope on the chosen
 * dispatcher, adds the shared logging handler, and returns the Job, which is the only way to
 * cancel the work.
 */
package app.util.text

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The block runs once after the delay. Its exceptions are printed here, so the handler never sees
 * them.
 */
fun delaySchedule(time: Long, block: () -> Unit): Job {
    return CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
        delay(time)
        runCatching {
            block()
        }.onFailure {
            it.printStackTrace()
        }
    }
}

/**
 * Logs exceptions that escape a coroutine. The schedule helpers catch their blocks' errors first,
 * so this mainly serves the launch helpers.
 */
private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("CoroutineScope", "Caught exception: $exception", exception)
    }
}

fun loopSchedule(first: Long, repeat: Long, block: () -> Unit): Job {
    return CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
        delay(first)
        if (!isActive) return@launch
        // The first run comes after first plus repeat. With first=1000 and repeat=500, it fires at
        // 1500 ms, then 500 ms after each run ends.
        delay(repeat)
        while (true) {
            runCatching {
                block()
            }.onFailure {
                it.printStackTrace()
            }
            if (!isActive) break
            delay(repeat)
        }
    }
}

fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job {
    return CoroutineScope(Dispatchers.Default + exceptionHandler).launch(block = block)
}

fun launchIo(block: suspend CoroutineScope.() -> Unit): Job {
    return CoroutineScope(Dispatchers.IO + exceptionHandler).launch(block = block)
}

fun launchMain(block: suspend CoroutineScope.() -> Unit): Job {
    return CoroutineScope(Dispatchers.Main + exceptionHandler).launch(block = block)
}
