/*
 * Shows a non-cancellable error dialog after a failed asset pack download, with a message chosen
 * from the download state. The user's choice is routed to onRetry or onDismiss. The isRetry flag,
 * set by the retry action, stops the dismiss listener from also calling onDismiss.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import com.tellatia.l6v.dragsort.CustomDialog
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState

internal suspend fun showDownloadRetryDialog(
    context: Context, info: AssetPacksUtil.DownloadInfo,
    onRetry: () -> Unit, onDismiss: () -> Unit
) {
    var isRetry = false
    // Only the two download error states get a message; any other state leaves it empty.
    val errorInfo = when(info.stateFlow.value) {
        DownloadState.DOWNLOAD_ERROR_NETWORK ->
            context.getString(R.string.obb_download_download_error_network)

        DownloadState.DOWNLOAD_ERROR_OTHER ->
            context.getString(R.string.obb_download_download_error_other)

        else -> ""
    }
    CustomDialog.Builder().setTitle(
        context.getString(R.string.obb_download_hint_title)
    ).setMessage(errorInfo).setLeftText(
        context.getString(R.string.obb_download_cancel)
    ).setRightText(
        context.getString(R.string.obb_download_retry)
    ).setActionListener(object : CustomDialog.ActionListener {
        // Dismisses without setting isRetry, so the dismiss listener calls onDismiss.
        override fun onPositive(dialog: Dialog) {
            dialog.dismissDialogSafely()
        }

        override fun onNegative(dialog: Dialog) {
            // Set before dismissing because dismissal runs the listener that checks it; onRetry
            // runs after the dialog is gone.
            isRetry = true
            dialog.dismissDialogSafely()
            onRetry()
        }
    }).show(context)?.apply {
        AssetPacksUtil.setNetworkErrorDialog(this)
        // Back press and outside taps are disabled, so the dialog closes only through its actions
        // or by code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnDismissListener {
            AssetPacksUtil.setNetworkErrorDialog(null)
            if (!isRetry) {
                onDismiss()
            }
        }
        showDialogSafely()
    }
}
