/*
 * Uploads a log file on a new thread to one of two fixed endpoints, and deletes the file once the
 * server answers OK. Each started upload calls the optional callback once, with either onSuccess
 * or onFailed. A missing file makes the method return at once without any callback.
 */
package com.galtenor.kxqp.util

import android.annotation.SuppressLint
import android.util.Log
import app.net.api.ApiClient
import app.util.text.subscribeSafely
import com.galtenor.kxqp.provider.AppContextHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.HashMap

object FileUploadUtil {
    private const val TAG = "FileUploadUtil"

    fun uploadUserLogToServer(path: String, callback: ResultCallback?) {
        Log.d(TAG, "uploadUserLogToServer: ")
        val file = File(path)
        if (!file.exists()) {
            return
        }
        FileUploadThread(
            "https://log.app.example/debug.php",
            file,
            callback
        ).start()
    }

    @JvmStatic
    fun uploadTraceLogToServer(path: String, callback: ResultCallback?) {
        Log.d(TAG, "uploadTraceLogToServer: ")
        val file = File(path)
        if (!file.exists()) {
            return
        }
        FileUploadThread(
            "https://log.app.example/anr.php",
            file,
            callback
        ).start()
    }

    /**
     * Each upload gets its own thread, which the two public methods start.
     */
    private class FileUploadThread(
        private val url: String,
        private val file: File,
        private val callback: ResultCallback?
    ) : Thread() {
        override fun run() {
            uploadFile()
        }

        @SuppressLint("CheckResult")
        private fun uploadFile() {
            LogUtil.d(TAG, "upload: startUpload")
            val requestBodyMap: HashMap<String?, RequestBody> =
                HashMap()
            // The key is built to sit inside a quoted form-data name. Its embedded quotes end the
            // name at uploadedfile and add a filename attribute that carries the file's own name.
            requestBodyMap["uploadedfile\";filename=\"" + file.name + "\""] =
                file.asRequestBody("multipart/form-data".toMediaType())

            // The target URL passes through CommonParamsUtil.buildCipherUrl before the request is
            // sent.
            ApiClient.getLogService()
                .uploadFile(
                    CommonParamsUtil.buildCipherUrl(
                        AppContextHolder.getInstance().application,
                        url
                    ),
                    requestBodyMap
                )!!
                .subscribeSafely({ responseData ->
                    LogUtil.d(TAG, "uploadDebugLog: onSuccess: responseData = $responseData")
                    // Only the exact body OK counts as success. After any other answer or an
                    // error, the file stays on disk.
                    if (responseData == "OK") {
                        file.delete()
                        callback?.onSuccess()
                    } else {
                        callback?.onFailed()
                    }
                }, { e ->
                    LogUtil.w(TAG, "uploadDebugLog: onError: throwable = $e")
                    callback?.onFailed()
                })
        }
    }

    interface ResultCallback {
        fun onFailed()
        fun onSuccess()
    }
}
