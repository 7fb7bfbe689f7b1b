package com.galtenor.kxqp.util

import android.app.Dialog
import com.app.widget.dialog.DialogHelper
import helper.DialogUtil
import kotlin.jvm.internal.Ref

/**
 * [ObbUtil.showDownloadHintDialog] 弹出的提示对话框监听.
 */
class DownloadHintListener(
    private val cancelled: Ref.BooleanRef, private val onUpdate: () -> Unit
) : DialogHelper.Callback {
    /**
     * Leaves the flag false, so the dismiss listener still calls onDismiss.
     */
    override fun onCancel(dialog: Dialog) {
        DialogUtil.dismiss(dialog)
    }

    override fun onConfirm(dialog: Dialog) {
        // Set before dismissing so the dismiss listener skips onDismiss.
        cancelled.element = true
        DialogUtil.dismiss(dialog)
        onUpdate()
    }
}
