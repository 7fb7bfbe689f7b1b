package state

import listeners.ActionListenerList

/**
 * Base of a state whose listeners are only told that the value changed; they read it themselves.
 */
abstract class SimpleStateBase {

    private val listeners = ActionListenerList()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    protected fun notifyChanged() {
        listeners.invokeAll()
    }
}
