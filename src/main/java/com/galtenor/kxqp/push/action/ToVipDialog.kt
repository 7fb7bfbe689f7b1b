/*
 * Handles push type 2 for users who are not VIP by posting a pay dialog on the main thread. It
 * needs an Activity context and returns false otherwise.
 */
package com.galtenor.kxqp.push.action

import android.app.Activity
import android.content.Context

import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.PayDialogUtil
import com.galtenor.kxqp.util.ThreadPool
import com.galtenor.kxqp.util.VipManager

class ToVipDialog : Action {

    override fun match(context: Context, data: PushData): Boolean {
        return data.type == 2 && !VipManager.isVip(context)
    }

    override fun handIntent(context: Context, data: PushData): Boolean {
        return if (match(context, data) && context is Activity) {
            ThreadPool.main {
                PayDialogUtil.showPayDialog(context, 10)
            }

            // True means the dialog was posted to the main thread, not that it has been shown yet.
            true
        } else {
            false
        }
    }

}
