/*
 * Holds a value that starts at a fixed default. A set notifies listeners with the new value, but
 * only when the new value differs by equals.
 */
package datastore

import state.ObservableStateBase

class DefaultValueState<T>(private val defaultValue: T) :
    ObservableStateBase<T>(), ObservableState<T> {

    var currentValue = getDefaultValue()
        private set

    override fun setValue(value: T) {
        if (value != currentValue) {
            currentValue = value
            notifyChanged(currentValue)
        }
    }

    override fun getDefaultValue(): T {
        return defaultValue
    }

    override fun getValue(): T {
        return currentValue
    }
}
