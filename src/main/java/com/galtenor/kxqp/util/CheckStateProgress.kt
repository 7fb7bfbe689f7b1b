/*
 * Closes the download dialog. While the download's job group is still pending, it puts a game-file
 * processing dialog in the merge-dialog slot. One callback of that dialog dismisses whatever the
 * slot holds and marks a fatal error, and the other empties the slot.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.dismissDialogSafely
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadInfo

internal class CheckStateProgress(
    private val downloadInfo: DownloadInfo,
    private val context: Context,
) {
    suspend fun run() {
        AssetPacksUtil.getDownloadDialog()?.dismissDialogSafely()
        if (downloadInfo.jobGroup.isPending()) {
            AssetPacksUtil.setMergeDialog(AssetPacksUtil.createProgressDialog(
                context,
                context.getString(R.string.processing_game_files),
                { dismissAndCancel(downloadInfo) },
                ::clearDialog,
            ))
        }
    }

    private fun dismissAndCancel(downloadInfo: DownloadInfo) {
        AssetPacksUtil.getMergeDialog()?.dismissDialogSafely()
        downloadInfo.markFatalError()
    }

    private fun clearDialog() {
        AssetPacksUtil.setMergeDialog(null)
    }
}
