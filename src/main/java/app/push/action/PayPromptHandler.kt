package app.push.action

import android.content.Context
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.util.VipStatus

/**
 * Handles type=1: pay-prompt notification.
 *
 * Behavior: opens NewPayActivity.
 * Guards against blocked VIP status (returns false if VIP is blocked).
 */
class PayPromptHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        // A VIP-blocked type-1 push does not match here and falls through to later handlers.
        if (pushData.type != 1) return false

        // Only handle if VIP is not blocked.
        return !VipStatus.isVipBlocked(context)
    }

    override fun handle(context: Context, pushData: PushData): Boolean {
        // Repeats the VIP check so direct calls also honour the block.
        if (!matches(context, pushData)) return false

        // 23: pay source identifier for NewPayActivity.
        NewPayActivity.start(context, 23)
        // Reports handled once the start is requested.
        return true
    }
}
