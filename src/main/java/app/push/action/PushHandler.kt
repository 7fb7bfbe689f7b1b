package app.push.action

import android.content.Context
import app.util.text.orDefault
import com.galtenor.kxqp.push.model.PushData

/**
 * Unified push handler interface.
 *
 *  1. [matches] – check if this handler should handle the given PushData
 *  2. [handle]  – perform the action, returns true if the push was handled
 *  3. [after]   – after-action hook, does nothing by default
 */
interface PushHandler {

    /**
     * Whether this handler should handle the given push data.
     *
     * Default: returns false (opt-in by overriding).
     */
    fun matches(context: Context, pushData: PushData): Boolean = false

    /**
     * Handle the push.
     * Returns true if the push was handled.
     */
    fun handle(context: Context, pushData: PushData): Boolean = false

    /**
     * After-action behavior.
     * The default implementation does nothing.
     */
    fun after(context: Context, pushData: PushData) {
        // No-op by default.
    }

    /**
     * Registry of push action handlers.
     *
     * All handlers declare their own matching logic by implementing [matches].
     */
    companion object HandlerRegistry {
        /** Ordered list of handlers; first match wins. */
        private var handlers: List<PushHandler> = listOf()

        /** Replace the current handler list with the given handlers (in order). */
        fun register(vararg action: PushHandler) {
            // Replaces the list rather than adding to it. Argument order is match priority.
            handlers = action.toList()
        }

        /** Find the first handler that matches the given push data, or a handler that does nothing. */
        fun findHandler(context: Context, pushData: PushData): PushHandler {
            // The first match wins, and each matches call may do lookups, so order matters. The
            // fallback keeps every default: handle returns false and after does nothing.
            return handlers.firstOrNull { handler ->
                handler.matches(context, pushData)
            }.orDefault(object : PushHandler {})
        }
    }
}
