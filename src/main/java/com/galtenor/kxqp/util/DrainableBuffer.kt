/*
 * Buffers items for a later drain. add stores a non-null item and returns the previous pending
 * flag, so it returns false only for the first add since creation or the last drain. drain
 * snapshots and clears the items, resets pending, then runs the action on each snapshot item.
 */
package com.galtenor.kxqp.util

import java.util.concurrent.atomic.AtomicBoolean

class DrainableBuffer<T> {

    private val lock = Any()

    private var pending = AtomicBoolean(false)

    private var drained = false

    private val items = ArrayList<T>()

    val isDrained: Boolean
        get() = drained

    @Synchronized
    fun add(item: T?): Boolean {
        synchronized(lock) {
            if (item != null) {
                items.add(item)
            }
            return pending.getAndSet(true)
        }
    }

    @Synchronized
    fun drain(action: (T) -> Unit) {
        drained = true
        synchronized(lock) {
            (items.toList()).also {
                items.clear()
                pending.set(false)
            }
        }.forEach(action)
    }

}
