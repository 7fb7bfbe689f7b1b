package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState
import kotlinx.coroutines.CoroutineScope
import java.io.File

suspend fun CoroutineScope.unzipCoroutine(
    context: Context, info: AssetPacksUtil.DownloadInfo
) {
    val assetPacksUtil = AssetPacksUtil
    val zipPath = assetPacksUtil.getZipPathFor(context, info)
    val zipFile = File(zipPath)
    // A missing archive is reported as DOWNLOAD_ERROR_OTHER, not FATAL_ERROR.
    if (zipFile.exists().not()) {
        assetPacksUtil.updateDownloadState(
            DownloadState.DOWNLOAD_ERROR_OTHER, context, info
        )
        return
    }
    runCatching {
        // Any exception in this block, including one from the deletes, sets FATAL_ERROR.
        val curId = info.currentUid
        val pluginDir = assetPacksUtil.getPackDirFor(
            context, curId, pkg = info.packageName, dirName = info.assetPacksInfo.dirName()
        )
        File(pluginDir).deleteRecursively() // 先删除旧的，再解压新的
        val unzipPath = assetPacksUtil.getPluginDirFor(context, curId, info.packageName)
        assetPacksUtil.unzip(zipPath, unzipPath)
        logD(TAG) { "unzip: success" }
        // The archive is removed only after unzip returns, so a failed unzip leaves it on disk.
        zipFile.deleteRecursively()
        // The pack is recorded and marked COMPLETE only once its files have been extracted.
        assetPacksUtil.recordLocalPack(context, curId, info.packageName, info.assetPacksInfo)
        assetPacksUtil.updateDownloadState(DownloadState.COMPLETE, context, info)
        assetPacksUtil.logEvent(context, "da_unzip_res_success", curId, info.packageName)
    }.onFailure {
        logEInRelease(TAG) { "unzip: onError, $it" }
        assetPacksUtil.updateDownloadState(
            DownloadState.FATAL_ERROR, context, info
        )
    }
}
