/*
 * Holds the logger, coroutine scope, optional storage, callback and user ID that the attribution
 * classes share.
 */
package attribution.galdelia

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

data class GaldeliaConfig(
    val logger: Logger2 = Logger2.defaultLogger(),
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    val storage: Storage? = null,
    val attributionCallback: AttributionCallback? = null,
    val userId: String? = null
) {
    /**
     * Supplied storage wins; otherwise a new ContextStorage is built on each call.
     */
    internal fun resolveStorage(context: Context): Storage {
        return storage ?: ContextStorage(context)
    }
}
