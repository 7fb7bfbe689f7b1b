package listeners

/**
 * Passes both arguments to each registered listener, newest first. Listeners run on an array
 * copied under the lock, so the lock is not held while they execute.
 */
open class BiConsumerListenerList<T1, T2>: ListenerList<(T1, T2) -> Unit>() {

    fun invokeAll(t1: T1, t2: T2) {
        var snapshot = synchronized(this) {
            this.getListeners().toTypedArray()
        }
        var i = snapshot.size - 1
        while (i >= 0) {
            snapshot[i].invoke(t1, t2)
            i--
        }
    }

}
