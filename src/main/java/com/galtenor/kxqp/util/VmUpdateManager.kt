/*
 * Asks the server for a newer VM component and, when one is offered, ensures a valid jar sits at
 * VmLoader's patch path. The request and the download both run through AsyncExecutor.executeIo. A
 * file is accepted only after VmLoader.isValidJar passes, and a failed or invalid download is
 * deleted. The version is stored in VersionStore only when no patch version is recorded yet.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import app.net.api.ApiClient
import app.util.text.subscribeSafely
import app.version.VersionStore
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.model.VmInfo
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import download.FileDownloader
import org.json.JSONObject
import java.io.File

object VmUpdateManager {

    fun requestUpdate(context: Context) {
        AsyncExecutor.executeIo { fetchVmInfo(context) }
    }

    private fun fetchVmInfo(context: Context) {
        @Suppress("UNCHECKED_CAST")
        subscribeSafely(
            ApiClient.defaultService.getVmInfo(JSONObject()) as Observable<ResponseData<VmInfo>>,
            Consumer {
                logD("VmUpdateManager") { "getVmInfo: onSuccess: responseData = $it" }
                // Continues only for a successful response whose versionCode is strictly above the
                // current component version and whose URL is non-empty; errors are only logged.
                if (it.isSuccess) {
                    if (it.data.versionCode > VersionStore.getCurrentCompVersion(context)
                        && !TextUtils.isEmpty(it.data.downloadUrl)) {
                        checkAndDownload(context, it.data)
                    }
                }
            },
            Consumer { logD("VmUpdateManager") { "getVmInfo: onError: throwable = $it" } }
        )
    }

    private fun checkAndDownload(context: Context, vmInfo: VmInfo) {
        val file = VmLoader.getPatchFile(context)
        // A valid jar already present is kept without downloading, whatever version it holds, and
        // only the version number is recorded.
        if (file.exists() && VmLoader.isValidJar(file)) {
            saveVersionCode(context, vmInfo.versionCode)
        } else {
            AsyncExecutor.executeIo { downloadFile(context, vmInfo, file) }
        }
    }

    private fun saveVersionCode(context: Context, versionCode: Int) {
        // Overwrites only the unset value 0: with 0 stored and 5 offered it stores 5, but a stored
        // 3 stays 3.
        if (VersionStore.getPatchCompVersion(context) == 0) {
            VersionStore.setPatchCompVersion(context, versionCode)
        }
    }

    private fun downloadFile(context: Context, vmInfo: VmInfo, targetFile: File) {
        FileDownloader.downloadToFile(
            context,
            vmInfo.downloadUrl,
            targetFile,
            { onDownloadStart() },
            { logD("VmUpdateManager") { "downloadFile: onProgress: it = $it" } },
            { onDownloadComplete() },
            { onDownloadSuccess(targetFile, context, vmInfo) },
            { onDownloadError(targetFile, it) }
        )
    }

    private fun onDownloadStart() {
    }

    private fun onDownloadComplete() {
    }

    private fun onDownloadSuccess(targetFile: File, context: Context, vmInfo: VmInfo) {
        if (targetFile.exists() && VmLoader.isValidJar(targetFile)) {
            saveVersionCode(context, vmInfo.versionCode)
        } else {
            // An invalid file is removed so the next request downloads again instead of keeping
            // it.
            targetFile.delete()
        }
    }

    private fun onDownloadError(targetFile: File, error: String) {
        logD("VmUpdateManager") { "downloadFile: onError: it = $error" }
        targetFile.delete()
    }
}
