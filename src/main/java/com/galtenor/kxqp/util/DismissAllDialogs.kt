package com.galtenor.kxqp.util

import android.app.Activity
import app.util.text.dismissDialogSafely

private class DismissAllDialogs(
    private val activity: Activity?,
) {
    suspend fun run() {
        // Holding the lock means concurrent callers cannot dismiss or clear the same references
        // twice.
        synchronized(lock) {
            val safeActivity = activity
            // When the activity is gone nothing is dismissed and the references are kept.
            if (safeActivity == null || safeActivity.isFinishing || safeActivity.isDestroyed) {
                return
            }

            // 所有对话框引用的可变属性
            listOf(
                instance::asparagusDialog,
                instance::nativeDialog,
                instance::insignificantDialog,
                instance::userConfirmDialog,
                instance::downloadDialog,
                instance::fatalErrorDialog,
            ).forEach { property ->
                val dialog = property.get()
                try {
                    // The listener is removed first so dismissing does not run its callback, such
                    // as the hint dialog's onCancel.
                    dialog?.setOnDismissListener(null)
                    dialog?.dismissDialogSafely()
                } catch (_: Exception) {
                    // 忽略可能的异常
                } finally {
                    // The reference is cleared even if dismissing throws.
                    property.set(null)
                }
            }

        }
    }
}
