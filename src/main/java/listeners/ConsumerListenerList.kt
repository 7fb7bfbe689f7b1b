package listeners

/**
 * Delivers one value to each listener, last-added first, from a snapshot copied under the list's
 * monitor.
 */
open class ConsumerListenerList<T>: ListenerList<(T) -> Unit>() {

    fun invokeAll(t: T) {
        var snapshot = synchronized(this) {
            this.getListeners().toTypedArray()
        }
        var i = snapshot.size - 1
        while (i >= 0) {
            snapshot[i].invoke(t)
            i--
        }
    }

}
