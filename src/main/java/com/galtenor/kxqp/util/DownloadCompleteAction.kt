/*
 * Handles the end of each file in an OBB download. Every finished file is checked, and a failure
 * is recorded against the download's shared counter. The file that brings the counter to zero
 * posts the overall result through the Handler.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.model.ObbInfo
import com.galtenor.kxqp.util.ObbUtil.DownloadResult
import com.galtenor.kxqp.util.ObbUtil.DownloadSession
import android.os.Handler
import app.util.text.fileMd5
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

// Counters of downloads in which at least one file has failed or errored.
internal val failedDownloads: MutableSet<AtomicInteger> =
    Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<AtomicInteger, Boolean>()))

internal fun onDownloadFileDone(
    file: File,
    info: ObbInfo,
    remaining: AtomicInteger,
    poster: Handler,
    target: File,
    context: Context,
    session: DownloadSession
) {
    // A file fails when its length or MD5 differs from the expected currentSize and currentMd5,
    // and a failed file is deleted.
    val failed = file.length() != info.currentSize || file.fileMd5() != info.currentMd5
    if (failed) {
        file.delete()
        failedDownloads.add(remaining)
    }

    // The last finished file reports the result of the whole download
    if (remaining.decrementAndGet() == 0) {
        // remove both drops the counter and reports whether any earlier file failed. For example,
        // with 3 files where the second fails, the third brings the count to 0, remove returns
        // true, and an error is reported.
        val error = failedDownloads.remove(remaining) || failed
        poster.post {
            if (error) {
                ObbUtil.notifyDownloadResult(DownloadResult.DOWNLOAD_ERROR_OTHER, context, session)
            } else {
                // Only on success is the target directory deleted, and this happens before success
                // is reported.
                target.deleteRecursively()
                ObbUtil.notifyDownloadResult(DownloadResult.DOWNLOAD_SUCCESS, context, session)
            }
        }
    }
}
