package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters a nullable [Flow] to only emit non-null values.
 */
public fun <T : Any> Flow<T?>.filterNotNull(): Flow<T> =
    object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            // Nulls are dropped one value at a time, and the upstream flow is collected again for
            // each call to collect.
            this@filterNotNull.collect(NotNullCollector(collector))
        }
    }

/**
 * Returns a flow that invokes the given action before each value of the upstream flow is emitted.
 */
public fun <T> Flow<T>.onEach(action: suspend (T) -> Unit): Flow<T> =
    object : Flow<T> {
        override suspend fun collect(collector: FlowCollector<T>) {
            this@onEach.collect(OnEachCollector(collector, action))
        }
    }
