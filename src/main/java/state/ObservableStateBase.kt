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

    protected fun notifyChanged(value: T) {
        listeners.invokeAll(value)
    }
}
