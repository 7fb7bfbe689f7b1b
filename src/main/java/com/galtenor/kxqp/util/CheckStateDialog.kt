package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.dismissDialogSafely
import com.galtenor.kxqp.top.R

private class CheckStateDialog(
    private val context: Context,
    private val downloadInfo: DownloadInfo,
) {

    suspend fun run() {
        // Replaces the copyDialog reference. Cancelling marks the download as a fatal error, and
        // dismissing clears the reference.
        copyDialog = instance.createDownloadDialog(
            context,
            context.getString(R.string.processing_game_files),
            { dismissAndCancel(downloadInfo) },
            ::clearDialog,
        )
    }

    private fun dismissAndCancel(downloadInfo: DownloadInfo) {
        copyDialog.dismissDialogSafely()
        downloadInfo.markFatalError()
    }

    private fun clearDialog() {
        copyDialog = null
    }
}
