package cache

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A cache whose entries are keyed by [K] and read with a context [C]. When an entry goes stale
 * ([invalidate]), each registered observer is told the context and key, so that it can refresh
 * what it derived from that entry.
 */
abstract class ContextKeyedCache<C, K> {

    private val observers = CopyOnWriteArrayList<(C, K) -> Unit>()

    fun addObserver(observer: (C, K) -> Unit) {
        observers.add(observer)
    }

    fun addCallback(callback: (C, K) -> Unit) = addObserver(callback)

    fun invalidate(context: C, key: K) {
        observers.forEach { it(context, key) }
    }
}
