/*
 * Handles push type 7 in contexts that AppContextHolder supports, for users who are not pure VIP.
 * It records the first click time, tags the pay path with 26 and posts the discount pay dialog on
 * the main thread.
 */
package com.galtenor.kxqp.push.action

import android.app.Activity
import android.content.Context

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.DiscountVipDialogUtil
import com.galtenor.kxqp.util.PayPathUtil
import com.galtenor.kxqp.util.ThreadPool
import com.galtenor.kxqp.util.VipManager
import com.galtenor.kxqp.provider.AppContextHolder

class ToDiscountVipDialog : Action {

    override fun match(context: Context, data: PushData): Boolean {
        return AppContextHolder.isSupported(context) && data.type == 7 && !VipManager.isPureVip(
            context
        )
    }

    override fun handIntent(context: Context, data: PushData): Boolean {
        // A non-Activity context returns false even when match succeeds, because the dialog is
        // shown with the Activity.
        return if (match(context, data) && context is Activity) {

            // Only the first click is stored; once the value is no longer default, later pushes
            // leave it unchanged.
            if (DataStore.clickDiscountPushTime.isDefault()) {
                DataStore.clickDiscountPushTime.setValue(System.currentTimeMillis())
            }

            PayPathUtil.setPayStart(26)

            ThreadPool.main {
                DiscountVipDialogUtil.showPayDialogWithEnterManager(context)
            }

            true
        } else false
    }
}
