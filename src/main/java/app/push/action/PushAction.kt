package app.push.action

import android.content.Context
import android.content.Intent
import com.app.main.push.PushLandingActivity
import com.galtenor.kxqp.push.model.PushData

/**
 * Base contract shared by push action handlers.
 *
 * Each concrete action encapsulates:
 *   1. matching (whether it should handle the given PushData)
 *   2. handling  (performing the action)
 *   3. after-care (by default: starting PushLandingActivity)
 */
interface PushAction : PushHandler {

    /**
     * Default after-action behavior: starts PushLandingActivity.
     */
    override fun after(context: Context, pushData: PushData) {
        // Whatever createIntent returns is started, so an override of createIntent also changes
        // what this hook opens.
        val intent = createIntent(context, pushData)
        context.startActivity(intent)
    }

    /**
     * Create the Intent for starting the push activity.
     */
    fun createIntent(context: Context, pushData: PushData): Intent {
        return Intent(context, PushLandingActivity::class.java).apply {
            putExtra("push_unique_id", pushData.uniqueId)
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity without it from such a context throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
