package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import billing.BillingManager
import billing.SkuConfig

/**
 * Keeps a user who leaves the pay page without buying: the first time in a run, a user who is not
 * VIP gets the pay pop-up before the page closes.
 */
object PayRetainHelper {
    private var offered = false

    /** Loads the products so that the pop-up shows its prices at once. */
    fun preload(context: Context) {
        BillingManager.instance.querySkuDetails(SkuConfig.instance.getAllSkus()) { _, _ -> }
    }

    /**
     * [onLeave] runs when no pop-up is offered; [onDeclined] when the offered pop-up is closed
     * without buying.
     */
    fun showExitRetain(activity: Activity, path: Int, onLeave: () -> Unit, onDeclined: () -> Unit) {
        if (offered || activity.isFinishing || VipStatus.isVipAccess(activity)) {
            onLeave()
            return
        }
        offered = true
        AsyncExecutor.runOnMain { PayDialogUtil.showPayDialog(activity, path, onDeclined) }
    }
}
