/*
 * Runs the action on each value and then forwards that value downstream. If the action throws, the
 * value is not forwarded.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class OnEachCollector<T>(
    private val downstream: FlowCollector<T>,
    private val action: suspend (T) -> Unit,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        action(value)
        return downstream.emit(value)
    }
}
