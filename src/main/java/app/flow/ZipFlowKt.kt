package app.flow

import app.flow.internal.combineFlows

/**
 * Combines two flows into a single flow using the provided transformation.
 */
public fun <T1, T2, R> combine(
    flow: Flow<T1>,
    flow2: Flow<T2>,
    transform: suspend (T1, T2) -> R,
): Flow<R> = object : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        // Values reach the transform in array order, flow at index 0 and flow2 at index 1,
        // matching CombineInvoker.
        combineFlows(collector, arrayOf(flow, flow2),
            nullArrayFactory(),
            CombineInvoker(transform))
    }
}

@Suppress("UNCHECKED_CAST")
private fun <T> nullArrayFactory(): () -> Array<T?>? = NullArrayFactory as () -> Array<T?>
