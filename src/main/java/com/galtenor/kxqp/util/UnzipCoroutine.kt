/*
 * Unpacks a downloaded asset pack zip into the app's directory for the current user and records
 * the outcome as a download state. A missing zip marks DOWNLOAD_ERROR_OTHER, and any exception
 * during extraction or bookkeeping marks FATAL_ERROR. Otherwise the zip is removed, the pack is
 * recorded locally and COMPLETE is marked.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState
import com.galtenor.kxqp.util.AssetPacksUtil.markState
import kotlinx.coroutines.CoroutineScope
import java.io.File

private const val TAG = "AssetPacksUtil"

suspend fun CoroutineScope.unzipCoroutine(
    context: Context, info: AssetPacksUtil.DownloadInfo
) {
    val zipPath = AssetPacksUtil.getZipFilePath(context, info)
    val zipFile = File(zipPath)
    if (zipFile.exists().not()) {
        DownloadState.DOWNLOAD_ERROR_OTHER.markState(context, info)
        return
    }
    runCatching {
        // Read once so every path and record in this run uses the same user id.
        val curId = info.currentUid
        val pluginDir = AssetPacksUtil.getPackDir(
            context, curId, info.packageName, info.assetPacksInfo.dir
        )
        // If unzip then throws, the old pack is already gone and the state becomes FATAL_ERROR.
        File(pluginDir).deleteRecursively() // 先删除旧的，再解压新的
        val unzipPath = AssetPacksUtil.getAppDir(context, curId, info.packageName)
        AssetPacksUtil.unzip(zipPath, unzipPath)
        SafeLogger.debug(TAG) { "unzip: success" }
        // Deleted only after extraction succeeds, so a failed unzip leaves the zip in place.
        zipFile.deleteRecursively()
        AssetPacksUtil.recordLocalPack(context, curId, info.packageName, info.assetPacksInfo)
        // Marked only after the pack is recorded, so COMPLETE is reached only once a local record
        // has been written.
        DownloadState.COMPLETE.markState(context, info)
        AssetPacksUtil.logEvent(context, "da_unzip_res_success", curId, info.packageName)
    }.onFailure {
        DebugLogger.error(TAG) { "unzip: onError, $it" }
        DownloadState.FATAL_ERROR.markState(context, info)
    }
}
