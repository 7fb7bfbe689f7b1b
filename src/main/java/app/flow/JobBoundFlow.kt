package app.flow

import app.coroutines.CoroutineJob
import app.channels.BufferOverflow
import app.flow.internal.ChannelFlowProvider
import kotlin.coroutines.CoroutineContext

/**
 * Shared flow paired with the job it is bound to; collection is delegated to [upstream].
 */
internal class JobBoundFlow<out T>(
    private val upstream: SharedFlowBase<T>,
    private val job: CoroutineJob,
) : SharedFlowBase<T>, Flow<T>, ChannelFlowProvider<T> {
    /**
     * Fusion passes this wrapper to fuseSharedFlow, not the upstream flow.
     */
    override fun fuse(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow,
    ): Flow<T> =
        fuseSharedFlow(this, context, capacity, onBufferOverflow)

    /**
     * Collection goes straight to upstream with the same collector.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(collector)
    }
}
