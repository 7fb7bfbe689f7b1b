package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import app.net.api.ApiClient
import app.util.text.subscribeSafely
import app.version.VersionStore
import com.galtenor.kxqp.model.VmInfo
import download.FileDownloader
import org.json.JSONObject
import java.io.File

object VmUpdateManager {

    fun requestUpdate(context: Context) {
        AsyncExecutor.executeIo { fetchVmInfo(context) }
    }

    private fun fetchVmInfo(context: Context) {
        subscribeSafely(
            ApiClient.defaultService.getVmInfo(JSONObject()),
            {
                d("VmUpdateManager", "getVmInfo: onSuccess: responseData = $it")
                if (it.isSuccess) {
                    if (it.data.versionCode > VersionStore.getCurrentCompVersion(context)
                        && !TextUtils.isEmpty(it.data.downloadUrl)) {
                        checkAndDownload(context, it.data)
                    }
                }
            },
            { d("VmUpdateManager", "getVmInfo: onError: throwable = $it") }
        )
    }

    private fun checkAndDownload(context: Context, vmInfo: VmInfo) {
        val file = VmLoader.instance.getPatchFile(context)
        if (file.exists() && VmLoader.instance.isValidJar(file)) {
            saveVersionCode(context, vmInfo.versionCode)
        } else {
            AsyncExecutor.executeIo { downloadFile(context, vmInfo, file) }
        }
    }

    private fun saveVersionCode(context: Context, versionCode: Int) {
        if (VersionStore.getPatchCompVersion(context) == 0) {
            VersionStore.setPatchCompVersion(context, versionCode)
        }
    }

    private fun downloadFile(context: Context, vmInfo: VmInfo, targetFile: File) {
        FileDownloader.getInstance().downloadToFile(
            context,
            vmInfo.downloadUrl,
            targetFile,
            { onDownloadStart() },
            { d("VmUpdateManager", "downloadFile: onProgress: it = $it") },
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
        if (targetFile.exists() && VmLoader.instance.isValidJar(targetFile)) {
            saveVersionCode(context, vmInfo.versionCode)
        } else {
            targetFile.delete()
        }
    }

    private fun onDownloadError(targetFile: File, error: String) {
        d("VmUpdateManager", "downloadFile: onError: it = $error")
        targetFile.delete()
    }
}
