/*
 * Downloads a file split into parts. Each part is fetched on a fixed thread pool into cacheDir as
 * part_<index>, checked for size and MD5, and then joined in list order into outputFile. download
 * blocks the calling thread until every part task ends. All tasks share one AtomicLong byte
 * counter, which reportProgress turns into per-mille progress, so onProgress can be called from
 * several worker threads. A verified output file or part file is reused instead of being fetched
 * again.
 */
package com.galtenor.app.util

import com.galtenor.kxqp.model.FileInfo
import common.computeMd5
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * 多分片下载
 * @param autoMerge 为 false 时下载完成后不合并分片
 */
class MultiPartDownloader(private val outputFile: File,
                          private val fileMd5: String,
                          private val totalSize: Long,
                          private val fileInfoList: List<FileInfo>,
                          private val cacheDir: File,
                          private val maxConcurrency: Int = 1,
                          private val autoMerge: Boolean = true) {

    private val partCount = fileInfoList.size

    /**
     * Bytes counted across all parts and threads; a reused cached part adds its whole size at
     * once.
     */
    private val downloadedBytes = AtomicLong(0)
    private val lastReportTime = AtomicLong(0)
    private fun reportProgress(onProgress: (Long) -> Unit, increased: Long, forceUpdate: Boolean) {
        val currentBytes = downloadedBytes.addAndGet(increased)
        val currentTime = System.currentTimeMillis()
        val downloadCompleted = currentBytes >= totalSize
        // 节流设计，每 100ms 更新 1 次，保证总是第一次update
        if (forceUpdate || downloadCompleted || currentTime - lastReportTime.get() > 100) {
            lastReportTime.set(currentTime)
            // Progress is per mille: 500 of 2000 bytes gives 250, and reaching or passing
            // totalSize is capped at 1000.
            val progress = if (downloadCompleted) 1000L else (currentBytes * 1000 / totalSize)
            onProgress.invoke(progress)
        }
    }

    private fun downloadPart(fileInfo: FileInfo, index: Int, onProgress: (Long) -> Unit): File {
        val tag = {"downloadPart: "}
        val cacheFile = File(cacheDir, "part_$index")
        if (cacheFile.exists()) {
            // A leftover part with the right size and MD5 counts as done and is not fetched again;
            // any other leftover is deleted and downloaded anew.
            if (cacheFile.length() == fileInfo.size && cacheFile.computeMd5() == fileInfo.md5) {
                reportProgress(onProgress, fileInfo.size, true)
                return cacheFile
            }
            cacheFile.delete()
        }

        val startMessage = { "downloadPart: start index = $index fileInfo = $fileInfo" }

        val downloadUrl = fileInfo.url
        val connection = (URL(downloadUrl).openConnection() as java.net.HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 15000
        }

        connection.inputStream.use { input ->
            FileOutputStream(cacheFile).use { output ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    reportProgress(onProgress, bytesRead.toLong(), false)
                }
                // Forces a report when a part finishes, so its last bytes are not hidden by the
                // throttle.
                reportProgress(onProgress, 0, true)
            }
        }
        return cacheFile
    }

    private fun mergeParts(parts: List<File>) {
        val outputStream = FileOutputStream(outputFile)
        outputStream.use { fos ->
            // 按顺序合并文件
            parts.forEach { partFile ->
                partFile.inputStream().use { inputStream ->
                    inputStream.copyTo(fos)
                }
            }
        }
    }

    fun download(onCompleted: () -> Unit, onError: (Exception) -> Unit, onProgress: (Long) -> Unit) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        outputFile.parentFile?.mkdirs()

        if (outputFile.exists()
            && outputFile.length() == totalSize
            && outputFile.computeMd5() == fileMd5) {
            reportProgress(onProgress, totalSize, true)
            onCompleted.invoke()
            return
        } else {
            outputFile.delete()
        }

        val executorService = Executors.newFixedThreadPool(maxConcurrency)
        // 记录 part 文件
        val partFiles = arrayOfNulls<File>(partCount)
        try {
            // 提交下载任务
            val futures = fileInfoList.mapIndexed { index, fileInfo ->
                executorService.submit {
                    val file = downloadPart(fileInfo, index, onProgress)
                    // A mismatch throws inside the task, and the error surfaces when that task's
                    // future is read below.
                    if (file.length() != fileInfo.size || file.computeMd5() != fileInfo.md5) {
                        throw RuntimeException("partFile: ${fileInfo.url} download success but md5 not match")
                    }
                    partFiles[index] = file
                }
            }

            executorService.shutdown()
            // shutdown accepts no new tasks; polling every 50 ms waits until the submitted ones
            // have finished.
            while (!executorService.isTerminated) {
                Thread.sleep(50)
            }
            // get rethrows a failed task's error wrapped in an ExecutionException, which the catch
            // hands to onError.
            futures.forEach { it.get() }

            // With autoMerge false, the verified parts stay in cacheDir and onCompleted still
            // fires.
            if (autoMerge) {
                if (partCount == 1) {
                    // A single part is moved rather than copied; cacheDir is removed only after a
                    // multi-part merge.
                    if (partFiles[0]?.renameTo(outputFile) != true) {
                        throw IOException("rename to ${outputFile.path} failed")
                    }
                } else {
                    // The cast holds because every future returned without error, so every task
                    // filled its slot.
                    mergeParts(partFiles.toList() as List<File>)
                    cacheDir.deleteRecursively()
                }
            }
            onCompleted.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            onError.invoke(e)
        }
    }

    companion object
}
