package app.push.action

import android.content.Context
import com.galtenor.kxqp.push.model.PushData

/**
 * Handles type=4: silent background push.
 *
 * Behavior: performs no handler action for type=4.
 */
class SilentPushHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        return pushData.type == 4
    }

    /**
     * Returns false although it matches. A type-4 push is claimed here, so no later handler gets
     * it.
     */
    override fun handle(context: Context, pushData: PushData): Boolean {
        // Silent push: noop.
        return false
    }
}
