package com.galtenor.kxqp.util

/**
 * Callbacks that wait for one load. The first [enqueue] of a round returns false (the caller
 * starts the load); later ones return true (a load is already running). [consumeAll] hands each
 * waiting callback on, empties the queue and ends the round. Callers hold their own lock.
 */
class CallbackQueue<T : Any> {

    private val callbacks = ArrayList<T>()
    private var loading = false

    fun enqueue(callback: T?): Boolean {
        callback?.let { callbacks.add(it) }
        if (loading) return true
        loading = true
        return false
    }

    fun consumeAll(consumer: (T) -> Unit) {
        val waiting = callbacks.toList()
        callbacks.clear()
        loading = false
        waiting.forEach(consumer)
    }
}
