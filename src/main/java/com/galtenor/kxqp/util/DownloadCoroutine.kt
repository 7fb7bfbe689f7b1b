/*
 * Starts one multi-part download per package of a download session and feeds progress and outcome
 * back into the session. run saves the session's version info in the obb directory, then for each
 * package saves the same info with its temp file and hands MultiPartDownloader the target path,
 * expected md5, size and chunks. Progress callbacks update per-package byte counts and overall
 * per-mille progress. Completion continues in an IO coroutine, and an error deletes the partial
 * target. The counter shared by all downloads is lowered on each error, and the network-error
 * result is posted to the main thread when it reaches zero.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.model.ObbInfo
import com.galtenor.kxqp.util.ObbUtil.DownloadResult
import com.galtenor.kxqp.util.ObbUtil.DownloadSession
import android.os.Handler
import android.os.Looper
import app.util.text.launchIo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class DownloadCoroutine(
    private val context: Context,
    private val session: DownloadSession
) {
    fun run() {
        val obbDir = ObbUtil.getObbDir(context).path + "/"
        ObbUtil.saveDownloadInfo(File(obbDir), session.version, session.mainInfo.obbVer)
        val startTime = session.startTime
        val version = session.version
        val poster = Handler(Looper.getMainLooper())
        // Each package raises this before its download starts, and onDownloadError lowers it, so
        // it counts downloads that have not failed.
        val counter = AtomicInteger()
        session.infos.forEach { (pkg, info) ->
            counter.getAndIncrement()
            // MergeOrCopyCoroutine builds the same name to find this file in the same obb
            // directory.
            val obbName = "$pkg.${info.obbVer}.$version.obb"
            val startLog = { startLogMessage(obbName) }
            val targetFile = File("$obbDir$obbName")
            val tempFile = File(ObbUtil.getTempFilePath(context, obbName))
            ObbUtil.saveDownloadInfo(tempFile, session.version, info.obbVer)
            MultiPartDownloader(targetFile, info.currentMd5, info.currentSize, info.chunks, tempFile).download(
                onCompleted = { onDownloadComplete(targetFile, info, counter, poster, tempFile, context, session) },
                onError = { e -> onDownloadError(targetFile, counter, poster, context, session, e) },
                onProgress = { downloaded -> reportProgress(session, info, pkg, startTime, downloaded) }
            )
        }
    }

    companion object {
        private fun startLogMessage(name: String) = "download: $name start"

        private fun reportProgress(session: DownloadSession, info: ObbInfo, pkg: String, startTime: Long, downloaded: Long) {
            session.status.value = DownloadResult.DOWNLOADING
            // downloaded is given in per mille of the file size
            session.downloadedSizes[pkg] = downloaded * info.currentSize / 1000
            // Overall progress in per mille of all packages: with 1,000,000 of 4,000,000 total
            // bytes downloaded, the value is 250.
            session.progress.value = session.downloadedSizes.values.sum() * 1000 / session.totalSize
        }

        private fun onDownloadComplete(
            targetFile: File,
            info: ObbInfo,
            counter: AtomicInteger,
            poster: Handler,
            tempFile: File,
            context: Context,
            session: DownloadSession
        ) {
            val completedLog = { getCompletedMessage() }
            launchIo { onDownloadFileDone(targetFile, info, counter, poster, tempFile, context, session) }
        }

        private fun getCompletedMessage() = "download: onCompleted: "

        private fun onDownloadError(
            targetFile: File,
            counter: AtomicInteger,
            poster: Handler,
            context: Context,
            session: DownloadSession,
            e: Exception
        ) {
            "download: onError: error = $e"
            targetFile.delete()
            failedDownloads.add(counter)
            // Only the call that brings the counter to zero posts the result, so the main thread
            // gets the network error once.
            if (counter.decrementAndGet() == 0) {
                poster.post { notifyNetworkError(context, session) }
            }
        }

        private fun notifyNetworkError(context: Context, session: DownloadSession) {
            ObbUtil.notifyDownloadResult(DownloadResult.DOWNLOAD_ERROR_NETWORK, context, session)
        }
    }
}
