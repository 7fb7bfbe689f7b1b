package com.galtenor.kxqp.util

import android.app.Dialog
import app.util.text.dismissDialogSafely
import com.tellatia.l6v.dragsort.CustomDialog
import kotlin.jvm.internal.Ref

/**
 * [ObbUtil.showDownloadHintDialog] 弹出的提示对话框监听.
 */
class DownloadHintListener(
    private val confirmed: Ref.BooleanRef, private val onUpdate: () -> Unit
) : CustomDialog.ActionListener {
    /**
     * The left (cancel) button. Leaves the flag false, so the dismiss listener still calls
     * onDismiss.
     */
    override fun onPositive(dialog: Dialog) {
        dialog.dismissDialogSafely()
    }

    /** The right (update) button. */
    override fun onNegative(dialog: Dialog) {
        // Set before dismissing so the dismiss listener skips onDismiss.
        confirmed.element = true
        dialog.dismissDialogSafely()
        onUpdate()
    }
}
