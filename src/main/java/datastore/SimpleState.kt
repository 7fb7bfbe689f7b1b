package datastore

import state.SimpleStateBase

/**
 * Like DefaultValueState, but listeners are notified without the value and must call getValue to
 * read it.
 */
class SimpleState<T>(private val defaultValue: T) :
    SimpleStateBase(), ObservableState<T> {

    var currentValue = getDefaultValue()
        private set

    override fun setValue(value: T) {
        if (value != currentValue) {
            currentValue = value
            notifyChanged()
        }
    }

    override fun getDefaultValue(): T {
        return defaultValue
    }

    override fun getValue(): T {
        return currentValue
    }
}
