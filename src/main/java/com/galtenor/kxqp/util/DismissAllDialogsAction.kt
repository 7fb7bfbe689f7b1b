package com.galtenor.kxqp.util

import android.app.Activity

internal fun ObbUtil.dismissAllDialogs(activity: Activity?) {
    synchronized(getDialogLock()) {
        val act = activity
        // Dialogs of a finishing or destroyed activity are left alone.
        if (act == null || act.isFinishing || act.isDestroyed) return
        val refs = listOf(
            this::processingDialog,
            this::completeDialog,
            this::updateDialog,
            this::downloadDialog,
            this::errorDialog
        )
        for (ref in refs) {
            val dialog = ref.get()
            try {
                // The listener is removed first, so dismissing does not run its callback.
                dialog?.setOnDismissListener(null)
                CommonUtil.dismissDialog(dialog)
            } catch (_: Exception) {
                //to do nothing
            } finally {
                // The reference is cleared even when dismiss throws.
                ref.set(null)
            }
        }
    }
}
