package com.galtenor.app.util

import java.util.concurrent.atomic.AtomicBoolean

class OneShotGate {

    private val running = AtomicBoolean(true)

    val isAvailable get() = running.get()

    fun reset() = running.set(true)

    /**
     * Starts open; the first tryRun runs action, later calls skip until reset.
     */
    fun tryRun(action: kotlin.jvm.functions.Function0<Unit>) {
        if (running.getAndSet(false)) {
            action.invoke()
        }
    }

}
