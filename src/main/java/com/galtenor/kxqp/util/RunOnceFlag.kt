package com.galtenor.kxqp.util

import java.util.concurrent.atomic.AtomicBoolean

class RunOnceFlag {

    private val running = AtomicBoolean(true)

    /** True until runOnce has run its block, and again after reset. */
    fun isPending() = running.get()

    fun reset() = running.set(true)

    /**
     * Starts open; the first runOnce runs block, later calls skip until reset.
     */
    fun runOnce(block: () -> Unit) {
        if (running.getAndSet(false)) {
            block.invoke()
        }
    }

}
