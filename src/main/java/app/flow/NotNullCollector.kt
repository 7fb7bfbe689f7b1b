package app.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that filters out `null` values before
 * forwarding them to the [downstream] collector.
 */
class NotNullCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Null values are skipped without notice, so downstream may get fewer values than upstream
        // sent.
        if (value != null) {
            downstream.emit(value)
        }
    }
}
