/*
 * Shows a non-cancelable dialog asking whether to download a pack of the given size, and keeps it
 * in the fatal-error dialog slot while it is open. When it is dismissed the slot is cleared, and
 * onCancel runs unless the confirmed flag was set.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.showDialogSafely
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.CustomDialog
import kotlin.jvm.internal.Ref

internal class DownloadHintDialog(
    private val context: Context,
    private val size: Long,
    private val onNext: () -> Unit,
    private val onCancel: () -> Unit,
) {

    suspend fun run() {
        // Handed to DownloadHintListener together with onNext; the dismiss listener reads it
        // afterwards.
        val confirmed = Ref.BooleanRef()
        // The message gets size divided twice by 1024, so 52428800 is formatted from 50.0.
        CustomDialog.Builder().setTitle(context.getString(R.string.obb_download_hint_title))
            .setMessage(
                ResourceUtil.getFormattedString(
                    context, R.string.obb_download_hint_content,
                    size / 1024.0 / 1024.0,
                )
            )
            .setLeftText(context.getString(R.string.obb_download_cancel))
            .setRightText(context.getString(R.string.obb_download_update))
            .setActionListener(DownloadHintListener(confirmed, onNext))
            .show(context)?.let { dialog ->
                AssetPacksUtil.setFatalErrorDialog(dialog)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnDismissListener {
                    AssetPacksUtil.setFatalErrorDialog(null)
                    if (!confirmed.element) {
                        onCancel()
                    }
                }
                dialog.showDialogSafely()
            }
    }
}
