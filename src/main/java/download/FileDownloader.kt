/*
 * Starts file downloads through one shared Downloader, created lazily on first use with a
 * concurrency limit of 3. A request flows from downloadToFile, which splits a File into directory
 * and name, to downloadWithCallbacks, which turns lambdas into a DownloadTask.Listener, and then
 * to download. download computes a task id from url, dir and name and returns that id at once if
 * the task is running or queued; otherwise it builds and starts a new task. The caller's listener
 * is wrapped so that some events are logged before being forwarded.
 */
package download

import android.content.Context
import downloader.Downloader
import downloader.TaskStatus
import task.DownloadTask
import util.TaskIdProvider
import java.io.File

object FileDownloader {
    /**
     * Set once inside getDownloader and reused by every later call. It must not be read before
     * getDownloader has run.
     */
    private lateinit var downloader: Downloader

    // Log output is not printed; only the message is built.
    private fun logger(message: String) = Unit

    private fun createTask(
        downloader: Downloader,
        url: String,
        dir: String,
        name: String
    ): Pair<Downloader, DownloadTask> {
        val task = downloader.newTaskBuilder(url, dir, name)
            .setUrl(url)
            .build()

        return downloader to task
    }

    /**
     * Synchronized so that concurrent first calls cannot both see the field as uninitialized and
     * create two instances.
     */
    @Synchronized
    private fun getDownloader(context: Context): Downloader {
        if (!::downloader.isInitialized) {
            downloader = Downloader.getInstance(context)
            // At most three tasks run at once. This setting is applied only when the instance is
            // first created.
            downloader.setMaxConcurrency(3)
        }

        return downloader
    }

    private fun startDownload(
        pair: Pair<Downloader, DownloadTask>,
        listener: DownloadTask.Listener
    ): Int {
        return pair.first.download(pair.second, listener)
    }

    private fun createTaskIdSafely(
        url: String,
        dir: String,
        name: String
    ): Int {
        // Any exception from TaskIdProvider yields 0 and is not propagated. download still goes on
        // to check and create the task.
        return runCatching {
            TaskIdProvider.create(url, dir, name)
        }.getOrDefault(0)
    }

    private fun isActiveStatus(status: TaskStatus): Boolean {
        // Running and queued count as active; any other status lets download start a new task.
        return status == TaskStatus.RUNNING || status == TaskStatus.QUEUED
    }

    fun downloadToFile(
        context: Context,
        url: String,
        file: File,
        onStart: () -> Unit = {},
        onProgress: (Int) -> Unit = {},
        onPause: () -> Unit = {},
        onCompleted: () -> Unit = {},
        onError: (String) -> Unit = {},
        onProgressAsByte: (Long) -> Unit = {}
    ): Int {
        // Gives the parent path and the file name. The parent is null for a file with no parent,
        // for example File("a.txt").
        val (dir, name) = file.splitPath()
        // A null parent ends the call with 0, and no download is started.
        return dir?.let {
            downloadWithCallbacks(context, url, it, name, onStart, onProgress, onPause, onCompleted, onError, onProgressAsByte)
        } ?: 0
    }

    fun download(
        context: Context,
        url: String,
        dir: String,
        name: String,
        downloadListener: DownloadTask.Listener
    ): Int {
        val downloadId = createTaskIdSafely(url, dir, name)

        // Check if download already running
        if (downloadId.isTaskActive(context)) {
            // Returning the existing id means a repeated request creates no second task. The
            // listener passed to this call is not registered for that task.
            return downloadId
        }

        val pair = createTask(getDownloader(context), url, dir, name)

        // The returned id comes from Downloader.download, not from createTaskIdSafely.
        return startDownload(pair, listener = object : DownloadTask.Listener {
            override fun onStart() {
                logger("download: onStart $url")
                downloadListener.onStart()
            }

            override fun onProgress(progress: Int) {
                downloadListener.onProgress(progress)
            }

            override fun onPause() {
                logger("download: onPause $url")
                downloadListener.onPause()
            }

            override fun onCompleted() {
                logger("download: onCompleted $url")
                downloadListener.onCompleted()
            }

            override fun onError(error: String) {
                logger("download: onError $url = $error")
                downloadListener.onError(error)
            }

            override fun onProgressAsByte(bytes: Long) {
                downloadListener.onProgressAsByte(bytes)
            }
        })
    }

    /**
     * Adapts six lambdas into one listener. Each event calls its matching lambda with the same
     * argument, and the call then goes through download, including its active-task check.
     */
    fun downloadWithCallbacks(
        context: Context,
        url: String,
        dir: String,
        name: String,
        onStart: () -> Unit,
        onProgress: (Int) -> Unit,
        onPause: () -> Unit,
        onCompleted: () -> Unit,
        onError: (String) -> Unit,
        onProgressAsByte: (Long) -> Unit
    ): Int {
        return download(
            context, url, dir, name,
            object : DownloadTask.Listener {
                override fun onStart() {
                    onStart.invoke()
                }

                override fun onProgress(progress: Int) {
                    onProgress.invoke(progress)
                }

                override fun onPause() {
                    onPause.invoke()
                }

                override fun onCompleted() {
                    onCompleted.invoke()
                }

                override fun onError(error: String) {
                    onError.invoke(error)
                }

                override fun onProgressAsByte(bytes: Long) {
                    onProgressAsByte.invoke(bytes)
                }
            }
        )
    }

    /**
     * Goes through getDownloader, so asking for a status also creates the shared Downloader if it
     * does not exist yet.
     */
    fun getStatus(context: Context, id: Int): TaskStatus {
        return getDownloader(context).getStatus(id)
    }

    /**
     * An extension on a task id, so download can write downloadId.isTaskActive(context). It is
     * active when its status is RUNNING or QUEUED.
     */
    fun Int.isTaskActive(context: Context): Boolean {
        return isActiveStatus(getStatus(context, this))
    }

    fun File.splitPath(): Pair<String?, String> = Pair(parent, name)
}
