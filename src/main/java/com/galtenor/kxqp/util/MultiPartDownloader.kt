/*
 * Downloads a file split into parts, one URL per FileInfo, on a pool of maxConcurrency threads,
 * then joins the parts into outputFile. download first reuses an existing outputFile whose size
 * and MD5 match. Otherwise downloadPart fetches each part into cacheDir as part_<index>, reusing a
 * part already on disk when its size and MD5 check out. All threads add to the shared byte counter
 * through reportProgress, which turns it into per-mille progress. Once every part passes its
 * check, the parts are renamed or concatenated in list order, unless autoMerge is false.
 */
package com.galtenor.kxqp.util

import com.galtenor.kxqp.model.FileInfo
import app.util.text.fileMd5
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class MultiPartDownloader(
    private val outputFile: File,
    private val fileMd5: String,
    private val totalSize: Long,
    private val fileInfoList: List<FileInfo>,
    private val cacheDir: File,
    private val maxConcurrency: Int = 1,
    private val autoMerge: Boolean = true,
) {
    private val partCount = fileInfoList.size
    /**
     * Both counters are shared by all worker threads, so they are atomic. downloadedBytes sums
     * bytes across every part, including parts reused from disk.
     */
    private val downloadedBytes = AtomicLong(0)
    private val lastReportTime = AtomicLong(0)

    private fun downloadPart(
        fileInfo: FileInfo,
        index: Int,
        onProgress: (Long) -> Unit
    ): File {
        val partTag = { "downloadPart: " }
        val partFile = File(cacheDir, "part_$index")
        if (partFile.exists()) { // 针对这个分段文件已下载过进行校验
            // A reused part adds its whole size to progress at once; a part that fails the check
            // is deleted and fetched again from scratch.
            if (partFile.length() == fileInfo.size && partFile.fileMd5() == fileInfo.md5) {
                reportProgress(onProgress, deltaBytes = fileInfo.size, force = true)
                return partFile
            } else {
                partFile.delete()
            }
        }

        // 单个文件下载任务
        val partMessage = { "downloadPart: start index = $index fileInfo = $fileInfo" }

        // Uses 15 s connect and read timeouts; a timeout becomes an exception in the worker, which
        // download passes to onError.
        val conn = (URL(fileInfo.url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 15000
        }
        conn.inputStream.use { input ->
            FileOutputStream(partFile).use { fos ->
                val buffer = ByteArray(8192)
                var len: Int

                while (input.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                    // Progress is counted per buffer as it is written, and reportProgress decides
                    // whether to emit it.
                    reportProgress(onProgress, deltaBytes = len.toLong(), force = false)
                }

                // This forced zero-byte report emits the part's final state even when the last
                // buffer fell inside the 100 ms window.
                reportProgress(onProgress, deltaBytes = 0, force = true)
            }
        }

        return partFile
    }

    @Throws(IOException::class)
    private fun mergeParts(partFiles: List<File>) {
        FileOutputStream(outputFile).use { out ->
            partFiles.forEach { file ->
                file.inputStream().use { it.copyTo(out) }
            }
        }
    }

    private fun reportProgress(onProgress: (Long) -> Unit, deltaBytes: Long, force: Boolean = false) {
        val downloaded = downloadedBytes.addAndGet(deltaBytes)
        val currentTime = System.currentTimeMillis()
        // Emits when forced, when the total is reached, or when more than 100 ms have passed since
        // the last emission from any thread.
        if (force || downloaded >= totalSize || (currentTime - lastReportTime.get() > 100)) {
            lastReportTime.set(currentTime)
            // Per-mille of totalSize, capped at 1000; e.g. 1,500 of 6,000 bytes gives 250.
            // totalSize must be positive for this division.
            val progress = if (downloaded >= totalSize) 1000L else downloaded * 1000 / totalSize
            onProgress.invoke(progress)
        }
    }

    fun download(
        onCompleted: () -> Unit,
        onError: (Exception) -> Unit,
        onProgress: (Long) -> Unit,
    ) {
        // 创建缓存目录
        if (cacheDir.exists().not()) cacheDir.mkdirs()
        outputFile.parentFile?.mkdirs()

        if (outputFile.exists()) { // 针对整个文件下载已下载过进行校验
            if (outputFile.length() == totalSize && outputFile.fileMd5() == fileMd5) {
                // Reports the full size before completing, so a reused file jumps straight to
                // 1000.
                reportProgress(onProgress, deltaBytes = totalSize, force = true)
                onCompleted.invoke()
                return
            } else {
                outputFile.delete()
            }
        }

        // maxConcurrency must be at least 1; the pool is created outside the try block, so a
        // failure here reaches the caller, not onError.
        val executor = Executors.newFixedThreadPool(maxConcurrency)

        try {
            val partFiles = Array<File?>(partCount) { null }

            val futures = fileInfoList.mapIndexed { index, fileInfo ->
                executor.submit(Runnable {
                    val partFile = downloadPart(fileInfo, index, onProgress)
                    // Every part is checked again after download; a mismatch throws inside the
                    // worker and is rethrown later by Future.get.
                    if (partFile.length() != fileInfo.size || partFile.fileMd5() != fileInfo.md5) {
                        throw RuntimeException("partFile: ${fileInfo.url} download success but md5 not match")
                    }
                    // Each worker writes only its own index, so the parts keep list order whatever
                    // order they finish in.
                    partFiles[index] = partFile
                })
            }

            executor.shutdown()
            // Polls until every queued part has finished, so all workers end even when one of them
            // failed.
            while (!executor.isTerminated) {
                Thread.sleep(50)
            }
            // get rethrows a failed part's exception, wrapped in ExecutionException, so it goes to
            // onError and merging is skipped.
            futures.forEach { it.get() }

            if (autoMerge) {
                // A single part is moved into place by renaming it. With more parts, they are
                // concatenated and cacheDir is removed. With autoMerge off, the parts stay in
                // cacheDir.
                if (partCount == 1) {
                    if (partFiles[0]?.renameTo(outputFile) != true) {
                        throw IOException("rename to ${outputFile.path} failed")
                    }
                }else{
                    val existPartFiles = partFiles.toList() as List<File>
                    mergeParts(existPartFiles)
                    cacheDir.deleteRecursively()
                }
            }

            onCompleted.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e)
        }
    }

    companion object
}
