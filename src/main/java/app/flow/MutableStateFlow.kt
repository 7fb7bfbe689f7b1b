/*
 * Adds a writable value and a compare-and-set update to a state flow that can also be reset and
 * emitted into.
 */
package app.flow

public interface MutableStateFlow<T> : StateFlow<T>, ResettableFlow<T> {
    public override var value: T

    public fun compareAndSet(expect: T, update: T): Boolean
}
