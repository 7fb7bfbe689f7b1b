package state

import listeners.ConsumerListenerList

/**
 * Base of a state whose listeners receive each new value.
 */
abstract class ObservableStateBase<T> {

    private val listeners = ConsumerListenerList<T>()

    fun addListener(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    /** Drops every listener, for a screen that goes away. */
    fun dispose() {
        listeners.clear()
    }

    protected fun notifyChanged(value: T) {
        listeners.invokeAll(value)
    }
}
