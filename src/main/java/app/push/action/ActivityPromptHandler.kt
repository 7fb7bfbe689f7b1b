package app.push.action

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.VipStatus

/**
 * Handles type=2: activity-prompt notification.
 *
 * Behavior: shows a pay dialog on top of the given Activity on the main thread.
 * Returns false if VIP is blocked or the context is not an Activity.
 */
class ActivityPromptHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        if (pushData.type != 2) return false

        // No Activity check here, so a non-Activity context still wins findHandler but then fails
        // in handle.
        return !VipStatus.isVipBlocked(context)
    }

    override fun handle(context: Context, pushData: PushData): Boolean {
        if (!matches(context, pushData) || context !is Activity) return false

        // The dialog is posted to the main thread. True is returned before it shows.
        AsyncExecutor.runOnMain { showPrompt(context) }
        return true
    }

    private fun showPrompt(context: Context) {
        // 24: pay source identifier for the pay dialog.
        PayDialogUtil.showPayDialog(context as android.app.Activity, 24)
    }
}
