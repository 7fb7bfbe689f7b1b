/*
 * Checks a downloaded zip against the expected size and MD5 from AssetPacksInfo, then records the
 * outcome. A match deletes the temp directory, logs a success event and marks DOWNLOAD_SUCCESS. A
 * mismatch deletes the zip and marks DOWNLOAD_ERROR_OTHER. Both outcomes go through the same
 * RunOnceFlag.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.fileMd5
import com.galtenor.kxqp.model.AssetPacksInfo
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadInfo
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState
import com.galtenor.kxqp.util.AssetPacksUtil.markState
import java.io.File

internal class DownloadVerifier(
    private val zipFile: File,
    private val assetPacksInfo: AssetPacksInfo,
    private val tempDir: File,
    private val runOnce: RunOnceFlag,
    private val context: Context,
    private val downloadInfo: DownloadInfo,
) {

    suspend fun run() {
        // The length check comes first, so && skips hashing the file when the sizes already
        // differ.
        val isValid = zipFile.length() == assetPacksInfo.size &&
                zipFile.fileMd5() == assetPacksInfo.md5
        if (isValid) {
            tempDir.deleteRecursively()
            runOnce.runOnce {
                onDownloadSuccess(context, downloadInfo)
            }
        } else {
            zipFile.delete()
            runOnce.runOnce {
                onDownloadError(context, downloadInfo)
            }
        }
    }

    private fun onDownloadSuccess(
        context: Context,
        downloadInfo: DownloadInfo
    ) = with(AssetPacksUtil) {
        // The event is logged with currentUid rather than uid, together with the package name.
        logEvent(context, "da_download_res_success", downloadInfo.currentUid, downloadInfo.packageName)
        DownloadState.DOWNLOAD_SUCCESS.markState(context, downloadInfo)
    }

    private fun onDownloadError(
        context: Context,
        downloadInfo: DownloadInfo
    ) = DownloadState.DOWNLOAD_ERROR_OTHER.markState(context, downloadInfo)
}
