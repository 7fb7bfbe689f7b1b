/*
 * Adapts a two-argument transform to the array-based callback that combineFlows uses. It casts
 * entries 0 and 1 to T1 and T2 without checks, so the array order must match the order of the
 * flows.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

internal class CombineInvoker<T1, T2, R>(
    private val transform: suspend (T1, T2) -> R,
) : suspend (FlowCollector<R>, Array<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<R>, values: Array<Any?>) {
        @Suppress("UNCHECKED_CAST")
        collector.emit(transform(values[0] as T1, values[1] as T2))
    }
}
