/*
 * Extracts a downloaded pack zip into a temporary directory and patches the app's resources from
 * it with ResourcePatcher, using the patchcfg list and the md5.txt entries inside the archive. On
 * success it removes the zip and extracted files, records the pack locally, marks COMPLETE and
 * logs an event. A patch failure deletes those files, calls onAppUninstall for currentUid and
 * marks FATAL_ERROR. Any other failure marks FATAL_ERROR and is rethrown.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.util.text.deleteEmptyDirs
import app.util.text.orEmptyList
import com.galtenor.kxqp.model.FileMd5
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadInfo
import com.galtenor.kxqp.util.AssetPacksUtil.DownloadState
import com.galtenor.kxqp.util.AssetPacksUtil.markState
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File

private const val TAG = "AssetPacksUtil"

internal class MergeTask(
    private val context: Context,
    private val downloadInfo: DownloadInfo,
) {

    suspend fun run() {
        val downloadFilepath = AssetPacksUtil.getZipFilePath(context, downloadInfo)
        val downloadFile = File(downloadFilepath)

        // Without the zip on disk there is nothing to merge, so the state becomes
        // DOWNLOAD_ERROR_OTHER.
        if (downloadFile.exists()) {
            // The merge label lets the inner steps use return@merge. That ends this block as a
            // success, so neither onFailure handler runs.
            runCatching merge@{
                // The path ends with a slash, so file names such as patchcfg can be appended
                // directly.
                val destFileDir = AssetPacksUtil.getDownloadDir(context) +
                        AssetPacksUtil.getPackFileName(downloadInfo) + "/"
                val tempZipFileDir = File(destFileDir)

                // Resources are read from the app dir of uid, while the patch info dir uses
                // currentUid.
                val currentUid = downloadInfo.currentUid
                val resFileDir = AssetPacksUtil.getAppDir(context, downloadInfo.uid, downloadInfo.packageName)
                // Clears any earlier extraction so stale files are not mixed with this archive.
                tempZipFileDir.deleteRecursively()
                AssetPacksUtil.unzip(downloadFilepath, destFileDir)
                runCatching {
                    val patchFile = File(destFileDir + "patchcfg")
                    val md5File = File(destFileDir + "md5.txt")

                    if (patchFile.exists() && md5File.exists()) {
                        val infoFileDir = AssetPacksUtil.getAppDir(context, currentUid, downloadInfo.packageName)
                        val patchList = patchFile.readLines()
                        val json = md5File.readText()
                        // Malformed JSON or a null parse result becomes an empty filter list
                        // instead of failing the merge.
                        val filterList = (try {
                            JsonUtils.getGson().fromJson<List<FileMd5>>(
                                json,
                                object : TypeToken<List<FileMd5?>?>() {}.type,
                            )
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            null
                        }).orEmptyList()
                        ResourcePatcher(
                            resFileDir,
                            destFileDir,
                            infoFileDir,
                            patchList,
                            filterList,
                        ).process()
                    } else {
                        DownloadState.FATAL_ERROR.markState(context, downloadInfo)
                        return@merge
                    }
                }.onFailure { e ->
                    SafeLogger.debug(TAG) {
                        "merge: onError1 $e"
                    }
                    // merge error
                    downloadFile.deleteRecursively()
                    tempZipFileDir.deleteRecursively()
                    AssetPacksUtil.onAppUninstall(context, currentUid, downloadInfo.packageName)
                    // uninstall and then set state to error.
                    DownloadState.FATAL_ERROR.markState(context, downloadInfo)
                    return@merge
                }
                SafeLogger.debug(TAG) { "merge: success" }
                downloadFile.deleteRecursively()
                tempZipFileDir.deleteRecursively()

                // Empty directories are pruned only when patching the original uid's own app dir.
                if (currentUid == downloadInfo.uid) {
                    File(resFileDir).deleteEmptyDirs()
                }

                AssetPacksUtil.recordLocalPack(
                    context,
                    currentUid,
                    downloadInfo.packageName,
                    downloadInfo.assetPacksInfo
                )
                DownloadState.COMPLETE.markState(context, downloadInfo)
                AssetPacksUtil.logEvent(context, "da_merge_res_success", currentUid, downloadInfo.packageName)
            }.onFailure { e ->
                SafeLogger.debug(TAG) {
                    "merge: onError2, $e"
                }
                // Marks FATAL_ERROR for failures outside the patch step, such as in unzip, and
                // then getOrThrow rethrows the exception to the caller.
                DownloadState.FATAL_ERROR.markState(context, downloadInfo)
            }.getOrThrow()
        } else {
            DownloadState.DOWNLOAD_ERROR_OTHER.markState(context, downloadInfo)
        }
    }
}
