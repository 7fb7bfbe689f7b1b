/*
 * Holds a value that is loaded lazily from a supplier the first time it is read. After that, only
 * setValue and reset change it.
 */
package datastore

import state.ObservableStateBase

class SuppliedState<T>(private val defaultValue: T, private val supplier: () -> T) :
    ObservableStateBase<T>(), ObservableState<T> {

    private var currentValue = getDefaultValue()

    override fun setValue(value: T) {
        if (value != currentValue) {
            currentValue = value
            notifyChanged(currentValue)
        }
    }

    override fun getDefaultValue(): T {
        return defaultValue
    }

    /**
     * If the supplier itself returns the default, every read calls the supplier again.
     */
    override fun getValue(): T {
        // Loads from the supplier while the value is still the default, without notifying
        if (currentValue == getDefaultValue()) {
            currentValue = supplier()
        }
        return currentValue
    }

    /**
     * Reloads from the supplier. Listeners are notified only when the reloaded value differs from
     * the current one.
     */
    fun reset() {
        setValue(supplier())
    }
}
