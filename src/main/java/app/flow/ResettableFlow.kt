/*
 * A shared flow that callers can also emit into, either by suspending with emit or without
 * suspending with tryEmit. It can also be reset, and it exposes its subscriber count as a
 * StateFlow.
 */
package app.flow

public interface ResettableFlow<T> : SharedFlowBase<T>, FlowCollector<T> {
    public fun reset()

    public fun subscriptionCount(): StateFlow<Int>

    public override suspend fun emit(value: T)

    public fun tryEmit(value: T): Boolean
}
