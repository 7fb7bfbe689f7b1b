package listeners

open class ConsumerListenerList<T>: ListenerList<(T) -> Unit>() {

    fun invokeAll(t: T) {
        // The snapshot lets listeners add or remove listeners while being invoked.
        var removableList = synchronized(this) {
            this.getListeners().toTypedArray()
        }
        // Listeners run newest first, in reverse order of registration.
        var i = removableList.size - 1
        while (i >= 0) {
            removableList[i].invoke(t)
            i--
        }
    }

}
