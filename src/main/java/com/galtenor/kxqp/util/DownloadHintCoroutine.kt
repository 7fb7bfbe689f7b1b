/*
 * Shows a dialog that cannot be cancelled, asking whether to download an update of the given size,
 * and sends the answer to the two callbacks. DownloadHintListener sets the shared confirmed flag
 * when update is chosen, so the dismiss listener calls onDismiss only for other exits. ObbUtil
 * holds the dialog while it is shown and clears it on dismiss.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.DialogInterface
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.CustomDialog
import kotlin.jvm.internal.Ref

class DownloadHintCoroutine(
    private val context: Context,
    private val size: Long,
    private val onConfirm: () -> Unit,
    private val onDismiss: () -> Unit
) {
    fun run() {
        val confirmed = Ref.BooleanRef()
        val dialog = CustomDialog.Builder()
            .setTitle(context.getString(R.string.obb_download_hint_title))
            .setMessage(
                ResourceUtil.getFormattedString(
                    context, R.string.obb_download_hint_content,
                    size.toDouble() / 1024.0 / 1024.0
                )
            )
            .setLeftText(context.getString(R.string.obb_download_cancel))
            .setRightText(context.getString(R.string.obb_download_update))
            .setActionListener(DownloadHintListener(confirmed, onConfirm))
            .show(context)
        // If show returns null, nothing is registered and neither callback runs.
        dialog?.let {
            ObbUtil.setHintDialog(it)
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.setOnDismissListener { dialogInterface ->
                onDialogDismiss(confirmed, onDismiss, dialogInterface)
            }
            CommonUtil.showDialog(it)
        }
    }

    companion object {
        private fun onDialogDismiss(confirmed: Ref.BooleanRef, onDismiss: () -> Unit, dialogInterface: DialogInterface) {
            ObbUtil.setHintDialog(null)
            if (!confirmed.element) {
                onDismiss()
            }
        }
    }
}
