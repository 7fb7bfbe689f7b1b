/*
 * Closes every dialog that ObbUtil tracks and clears each stored reference, holding the dialog
 * lock so other dialog code cannot run at the same time.
 */
package com.galtenor.kxqp.util

import android.app.Activity

internal fun ObbUtil.dismissAllDialogs(activity: Activity?) {
    synchronized(getDialogLock()) {
        // For a finishing or destroyed activity nothing is dismissed, and the stored references
        // stay set.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val refs = listOf(
            ::getProcessingDialog to ::setProcessingDialog,
            ::getCompleteDialog to ::setCompleteDialog,
            ::getUpdateDialog to ::setUpdateDialog,
            ::getDownloadDialog to ::setDownloadDialog,
            ::getHintDialog to ::setHintDialog
        )
        for ((getter, setter) in refs) {
            val dialog = getter()
            try {
                // The listener is removed first, so dismissing here does not run its callback.
                dialog?.setOnDismissListener(null)
                CommonUtil.dismissDialog(dialog)
            } catch (_: Exception) {
                //to do nothing
            } finally {
                // The reference is cleared even when dismissing throws.
                setter(null)
            }
        }
    }
}
