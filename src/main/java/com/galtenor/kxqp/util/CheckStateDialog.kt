/*
 * Shows a progress dialog for processing game files and stores it in AssetPacksUtil's copy-dialog
 * slot. One callback dismisses whatever dialog that slot holds and marks the download a fatal
 * error. The other callback empties the slot.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.dismissDialogSafely
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadInfo

internal class CheckStateDialog(
    private val context: Context,
    private val downloadInfo: DownloadInfo,
) {

    suspend fun run() {
        AssetPacksUtil.setCopyDialog(AssetPacksUtil.createProgressDialog(
            context,
            context.getString(R.string.processing_game_files),
            { dismissAndCancel(downloadInfo) },
            ::clearDialog,
        ))
    }

    private fun dismissAndCancel(downloadInfo: DownloadInfo) {
        AssetPacksUtil.getCopyDialog()?.dismissDialogSafely()
        downloadInfo.markFatalError()
    }

    private fun clearDialog() {
        AssetPacksUtil.setCopyDialog(null)
    }
}
