/*
 * Installs a per-package resource pack before an app launch and reports the outcome through the
 * caller's onNext or onCancel. checkAssetsUpdate fetches pack metadata and compares it with the
 * version recorded locally for the uid; when they differ, it registers a DownloadInfo in
 * downloadInfoMap and drives it through the DownloadState machine. Every state change goes through
 * setDownloadState, which stores the state and calls checkStateLifecycle again; that method shows
 * dialogs and starts the unzip, merge or copy step for the new state. Installed versions live in a
 * lazily loaded in-memory map that is mirrored as JSON in preferences, with a migration for an
 * older record layout.
 */
package com.galtenor.app.util

import com.galtenor.kxqp.util.RunOnceFlag

import app.analytics.BiReport
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.model.AssetPacksInfo
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.app.util.AssetPacksUtil.DownloadState.*
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import common.CoroutineLauncher
import common.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.withContext
import network.NetworkClient
import org.json.JSONObject
import prefs.PrefsHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object AssetPacksUtil {

    /**
     * Holds one pack job: its callbacks, the uid that receives the files, an optional source uid
     * for copying, the state and the progress. fail and complete each run their callback inside
     * SERIAL_QUEUE.runOnce and then replace both callbacks with no-ops, so a second fail or
     * complete has nothing left to invoke. release resets the flag and installs fresh callbacks
     * and a new targetUid, so the same job can be finished again for another uid.
     */
    class DownloadInfo(
        val uid: Int,
        val packageName: String,
        val assetPacksInfo: AssetPacksInfo,
        private var onNext: () -> Unit,
        private var onCancel: () -> Unit
    ) {
        /**
         * The job's only state. copyAssets, startUnzip and startMerge read and set it atomically
         * with getAndUpdate to keep their work from starting twice.
         */
        val stateFlow = MutableStateFlow(NORMAL)
        /**
         * Starts as uid and changes only through release. It picks the directory that receives the
         * files and the uid that saveLocalInfo records.
         */
        var targetUid = uid
            private set
        val SERIAL_QUEUE = RunOnceFlag()
        /**
         * -1 means no source. copyAssets treats -1 as a fatal error, and the cancel paths of
         * showStateCheck and showDownloadPrompt reset it to -1.
         */
        var sourceUid = -1
        /**
         * launchAssetPacksTask sets this to the full pack size.
         */
        val progressSize = MutableStateFlow(0L)

        fun fail() {
            SERIAL_QUEUE.runOnce {
                onCancel.invoke()
                onNext = { /*no op*/ }
                onCancel = { /*no op*/ }
            }
        }

        fun complete() {
            SERIAL_QUEUE.runOnce {
                onNext.invoke()
                onNext = { /*no op*/ }
                onCancel = { /*no op*/ }
            }
        }

        /**
         * Resetting the flag first lets the next fail or complete run the callbacks assigned on
         * the following lines.
         */
        fun release(releaseUid: Int, onNext: () -> Unit, onCancel: () -> Unit) {
            SERIAL_QUEUE.reset()

            targetUid = releaseUid
            this.onNext = onNext
            this.onCancel = onCancel
        }
    }

    /**
     * checkStateLifecycle handles DOWNLOAD_SUCCESS, UNZIPPING and MERGING in one branch,
     * COPY_START and COPYING in another, and both error states in a third.
     */
    enum class DownloadState {
        NORMAL,

        DOWNLOADING,

        DOWNLOAD_SUCCESS,

        DOWNLOAD_ERROR_NETWORK,

        DOWNLOAD_ERROR_OTHER,

        UNZIPPING,

        MERGING,

        COPY_START,

        COPYING,

        COMPLETE,

        FATAL_ERROR
    }

    /**
     * One live job per package name. Putting a new DownloadInfo for the same package replaces the
     * old one, and checkStateLifecycle then ignores the old job's state changes. The COMPLETE and
     * FATAL_ERROR branches remove the entry.
     */
    private val downloadInfoMap = mutableMapOf<String, DownloadInfo>()

    /**
     * 检查下载状态，如果 downloadInfo 已不是当前任务，不对状态进行操作
     */
    private fun checkStateLifecycle(context: Context, downloadInfo: DownloadInfo) {
        val currentState = downloadInfo.stateFlow.value
        val log = { "checkCurrState: currState = $currentState userState = ${downloadInfo.SERIAL_QUEUE.isOpen()}" }
        // DownloadInfo does not override equals, so this compares references. A job that was
        // replaced or already removed stops here, even while its state keeps changing.
        if (downloadInfoMap[downloadInfo.packageName] != downloadInfo) {
            return
        }
        
        when (currentState) {
            // Reached from checkAssetsUpdate. Confirming the size prompt opens the status dialog,
            // whose cancel calls fail, and starts launchAssetPacksTask. Declining the prompt calls
            // fail.
            NORMAL -> {
                // 下载确认和取消
                showSizeCheck(context, downloadInfo.assetPacksInfo.size, {
                    showStateCheck(context, downloadInfo, {
                        // 取消下载
                        downloadInfo.fail()
                    })

                    // 开始下载
                    launchAssetPacksTask(context, downloadInfo)
                }, {
                    // 取消下载
                    downloadInfo.fail()
                })
            }

            DOWNLOADING -> {
                showStateCheck(context, downloadInfo, {
                    downloadInfo.fail()
                })
            }

            // Both error kinds show the same toast. The retry prompt appears only when
            // SERIAL_QUEUE.isOpen() returns true, and retrying reopens the status dialog and
            // starts launchAssetPacksTask again.
            DOWNLOAD_ERROR_NETWORK, DOWNLOAD_ERROR_OTHER -> {
                CoroutineLauncher.launchMain {
                    // 显示失败
                    ToastUtil.showToast("Failed to download resource. Please check the network and retry.")
                }

                if (downloadInfo.SERIAL_QUEUE.isOpen()) {
                    showDownloadPrompt(context, downloadInfo, {
                        // 重试下载
                        showStateCheck(context, downloadInfo, {
                            downloadInfo.fail()
                        })
                        launchAssetPacksTask(context, downloadInfo)
                    }, {
                        downloadInfo.fail()
                    })
                }
            }

            // The diff flag chooses between overlaying a delta on the existing pack (merge) and a
            // plain unzip. Both methods switch the state themselves with getAndUpdate, not through
            // setDownloadState, so this branch is not re-entered when they start. A second call
            // while one is running returns at their guard.
            DOWNLOAD_SUCCESS, UNZIPPING, MERGING -> {
                // 显示安装中
                CoroutineLauncher.launchMain {
                    PreloadingDialogHelper.update(downloadInfo.packageName, downloadInfo.targetUid, ActivityUtil.getTopActivity() as? Activity, "Installing resource...")
                }

                if (downloadInfo.assetPacksInfo.diff) {
                    startMerge(context, downloadInfo)
                } else {
                    startUnzip(context, downloadInfo)
                }
            }

            // copyAssets runs on the calling thread. Its getAndUpdate guard makes a repeated
            // COPYING entry return at once.
            COPY_START, COPYING -> {
                if (downloadInfo.SERIAL_QUEUE.isOpen()) {
                    CoroutineLauncher.launchMain {
                        PreloadingDialogHelper.update(downloadInfo.packageName, downloadInfo.targetUid, ActivityUtil.getTopActivity() as? Activity, "Installing resource...")
                    }
                }
                copyAssets(context, downloadInfo)
            }

            // The entry is removed before complete runs, so any later state change on this job
            // stops at the identity check above.
            COMPLETE -> {
                downloadInfoMap.remove(downloadInfo.packageName)

                CoroutineLauncher.launchMain {
                    // 关闭弹窗
                    PreloadingDialogHelper.dismiss("real confirm", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                }

                downloadInfo.complete()
            }

            // This mirrors COMPLETE but ends the job through fail, which invokes the caller's
            // onCancel.
            FATAL_ERROR -> {
                downloadInfoMap.remove(downloadInfo.packageName)

                CoroutineLauncher.launchMain {
                    // 关闭弹窗
                    PreloadingDialogHelper.dismiss("real cxl", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                }

                downloadInfo.fail()
            }
        }
    }

    /**
     * The new state is handled at once on the calling thread. When a background coroutine sets
     * COMPLETE or FATAL_ERROR, complete or fail, and with it the caller's callback, runs on that
     * same background thread. Only the dialog work inside checkStateLifecycle is posted to main.
     */
    private fun setDownloadState(state: DownloadState, context: Context, downloadInfo: DownloadInfo) {
        downloadInfo.stateFlow.value = state
        checkStateLifecycle(context, downloadInfo)
    }

    /**
     * 显示确认取消框
     */
    private fun showSizeCheck(context: Context, size: Long, onNext: () -> Unit, onCancel: () -> Unit) {
        // Runs on main. When there is no top Activity it returns without showing anything, so
        // neither onNext nor onCancel runs. Confirm calls onNext before dismissing, cancel
        // dismisses before calling onCancel, and a plain dismiss only closes the dialog without
        // calling either callback.
        CoroutineLauncher.launchMain {
            val activity = ActivityUtil.getTopActivity() as? Activity ?: return@launchMain

            val setCancel = {
                try {
                    PreloadingDialogHelper.dismiss("real canlde", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                } catch (e: Exception) {
                }
            }

            PreloadingDialogHelper.show(showStyle = 2, lifecycleOwner = ((activity as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() } as? ComponentActivity), descText = "To ensure the best gameplay experience, you must agree to download ${FileUtil.bytes2ReformatSize(size.toFloat())} resources?",
                intoOwner = (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() }, titleText = "Confirm to download?", confirmText = "Confirm", cancelText = "Cancel", confirmAction = {
                    onNext.invoke()
                    PreloadingDialogHelper.dismiss("real confirm", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                }, cancelAction = {
                    PreloadingDialogHelper.dismiss("real cancel", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                    onCancel.invoke()
                }, dismissAction = {
                    setCancel.invoke()
                }
            )
        }
    }

    /**
     * 显示状态
     */
    private fun showStateCheck(context: Context, downloadInfo: DownloadInfo, onCancel: () -> Unit) {
        // Cancelling or dismissing this dialog clears sourceUid, closes the dialog, and then runs
        // onCancel. Every caller in this object passes a lambda that calls downloadInfo.fail.
        CoroutineLauncher.launchMain {
            val activity = ActivityUtil.getTopActivity() as? Activity ?: return@launchMain

            val setCancel = {
                downloadInfo.sourceUid = -1
                try {
                    PreloadingDialogHelper.dismiss("real canlde", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                } catch (e: Exception) {
                }
                onCancel.invoke()
            }

            PreloadingDialogHelper.show(showStyle = 0, titleText = "Installing resource...", lifecycleOwner = (context as? ComponentActivity)?.takeIf { !it.isFinishing && !it.isFinishing() } , intoOwner = ((activity as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() } ), descText = "To ensure the best gameplay experience, you must agree to download the resources.", cancelText = "Cancel", cancelAction = {
                setCancel.invoke()
            }, dismissAction = {
                setCancel.invoke()
            }
            )
        }
    }

    /**
     * Builds a spinner dialog that the back key can cancel but an outside touch cannot. A cancel
     * runs onCancel through the cancel listener, and the dialog is returned to the caller.
     */
    fun createProgressDialog(context: Context, content: String, onCancel: () -> Unit): Dialog {
        val progressDialog = Dialog(context, com.galtenor.kxqp.top.R.style.pop_custom_dialog_theme)
        DialogHelper.beforeShow(progressDialog)
        val view = ViewInflater.inflate(context, com.galtenor.kxqp.top.R.layout.dialog_download_asset_progress)
        progressDialog.setContentView(view)

        view.findViewById<TextView>(com.galtenor.kxqp.top.R.id.tv_content).text = content

        val imgView: ImageView = view.findViewById(com.galtenor.kxqp.top.R.id.custom_progress_dialog_img)
        imgView.setImageResource(com.galtenor.kxqp.top.R.drawable.spinner)
        val animation = AnimationUtils.loadAnimation(context, com.galtenor.kxqp.top.R.anim.progress_animator)

        imgView.startAnimation(animation)
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)

        progressDialog.setOnCancelListener {
            onCancel.invoke()
        }
        DialogHelper.afterShow(progressDialog)
        return progressDialog
    }

    private var progressDialog: Dialog? = null
    private var confirmDialog: Dialog? = null
    private var cancelDialog: Dialog? = null
    private var retryDialog: Dialog? = null
    /**
     * 显示下载失败重试框
     */
    private fun showDownloadPrompt(
        context: Context,
        downloadInfo: DownloadInfo,
        onNext: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Turns the preloading dialog for this package and targetUid into a retry prompt. Retry
        // runs onNext first and then dismisses. Cancel and dismiss both clear sourceUid and then
        // run onCancel.
        CoroutineLauncher.launchMain {
            val activity = ActivityUtil.getTopActivity() as? Activity ?: return@launchMain

            val setCancel = {
                downloadInfo.sourceUid = -1
                try {
                    PreloadingDialogHelper.dismiss("real cancel", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
                } catch (e: Exception) {
                }
                onCancel.invoke()
            }

            PreloadingDialogHelper.update(downloadInfo.packageName, downloadInfo.targetUid, (activity as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() }, "Failed to download resource. Please check the network and retry.", cancelText = "Cancel", retryText = "Retry", cancelAction = {
                setCancel.invoke()
            }, retryAction = {
                onNext.invoke()
                PreloadingDialogHelper.dismiss("real retry", (context as? Activity)?.takeIf { !it.isFinishing && !it.isFinishing() })
            }, dismissAction = {
                setCancel.invoke()
            }
        )
        }
    }

    @JvmStatic
    fun onAppUninstall(context: Context, uid: Int, packageName: String) {
        val log = { "onAppUninstall: " }

        // 删除本地记录的版本信息
        val localAssetPacksInfoMap = getLocalAssetPacksInfoMap(context)
        // Only this uid's records go. A package with records for uids 0 and 5 keeps uid 0's record
        // when uid 5 is uninstalled. The package key is dropped only when no record is left.
        localAssetPacksInfoMap[packageName]?.removeAll { it.uid == uid }
        if (localAssetPacksInfoMap[packageName].isNullOrEmpty()) {
            localAssetPacksInfoMap.remove(packageName)
        }
        saveLocalAssetPacksInfoMap(context, localAssetPacksInfoMap)
    }

    /**
     * Needs a resource version, a URL and at least one file, and the file sizes must add up to the
     * declared total. Files of 300 and 700 with a total of 1000 pass; a total of 999 fails.
     */
    private fun isInfoComplete(assetPacksInfo: AssetPacksInfo): Boolean {
        if (!TextUtils.isEmpty(assetPacksInfo.resourceVer) && !TextUtils.isEmpty(assetPacksInfo.url) && assetPacksInfo.files.isNotEmpty()) {
            // 各文件大小之和需与总大小一致
            var totalSize = 0L
            for (fileInfo in assetPacksInfo.files) {
                totalSize += fileInfo.size
            }
            if (totalSize == assetPacksInfo.size) {
                return true
            }
        }
        return false
    }

    private fun copyAssets(context: Context, downloadInfo: DownloadInfo) {
        // 避免COPYING状态重复进入，一旦已是COPYING则表示已经在执行
        val originalState = downloadInfo.stateFlow.getAndUpdate {
            if (it == COPYING) {
                it
            } else {
                DownloadState.COPYING
            }
        }
        if (originalState == DownloadState.COPYING) {
            return
        }

        val targetUid = downloadInfo.targetUid
        val sourceUid = downloadInfo.sourceUid
        runCatching {
            // A -1 sourceUid means there is nothing to copy from, so the job fails at once.
            if (sourceUid == -1) {
            "copyFile: failed uid = -1"
                setDownloadState(DownloadState.FATAL_ERROR, context, downloadInfo)
                return@runCatching
            }

            val packageName = downloadInfo.packageName
            val assetPacksInfo = downloadInfo.assetPacksInfo
            val srcDir = getAssetPacksDir(context, sourceUid, packageName, assetPacksInfo.dir)
            // Stops with FATAL_ERROR when the source pack is rejected, before the target directory
            // is touched.
            if (!isPackFilesValid(packageName, File(srcDir))) {
            "copyFile: $sourceUid resource not illegal"
                setDownloadState(DownloadState.FATAL_ERROR, context, downloadInfo)

                return@runCatching
            }

            val targetDir = getAssetPacksDir(context, targetUid, packageName, assetPacksInfo.dir)
            val targetDirFile = File(targetDir)
            "copyFile: copy $srcDir ($sourceUid) to $targetDirFile ($targetUid) start"
            // The target is emptied first, so the copy below with overwrite false cannot meet a
            // file that already exists, and no stale files from an older pack are left.
            targetDirFile.deleteRecursively()

            targetDirFile.mkdirs()

            File(srcDir).copyRecursively(targetDirFile, false)
            "copyFile: copy $sourceUid to $targetUid success"

            saveLocalInfo(context, targetUid, packageName, assetPacksInfo)

            // This also sits inside runCatching. If the COMPLETE handling or the caller's onNext
            // throws, onFailure sets FATAL_ERROR, but the entry is already gone from
            // downloadInfoMap, so checkStateLifecycle returns without calling fail.
            setDownloadState(COMPLETE, context, downloadInfo)

            reportEvent(context, "da_copy_res_success", targetUid, downloadInfo.packageName)
        }.onFailure {
        "copyFile: copy $sourceUid to $targetUid failed $it"
            setDownloadState(DownloadState.FATAL_ERROR, context, downloadInfo)
        }
    }

    /**
     * Only one hard-coded package name gets a content check, and it passes only when the directory
     * exists and holds at least one entry. Every other package passes without any check.
     */
    private fun isPackFilesValid(packageName: String, dirFile: File): Boolean {
        // 仅此包名需要校验目录内容
        if (packageName != "jp.konami.pesam") {
            return true
        }
        if (dirFile.exists() && dirFile.isDirectory) {
            val files = dirFile.listFiles()
            if (files != null && files.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    fun getTempDir(context: Context, downloadInfo: DownloadInfo): String {
        // For package "com.a.b" and resourceVer "12", this gives
        // "<dataDir>/files/download/assetpacks/temp/com.a.b_12/".
        return "${getDownloadRootDir(context)}temp/${getPackFileName(downloadInfo)}/"
    }

    fun getPackFileName(downloadInfo: DownloadInfo): String {
        // Gives "com.a.b_12" for the example above. The zip path and the temp directory are both
        // built from this name, and it matches removeOldPacks' pattern when the version is all
        // digits.
        return "${downloadInfo.packageName}_${downloadInfo.assetPacksInfo.resourceVer}"
    }

    fun startUnzip(context: Context, downloadInfo: DownloadInfo) {
        val log = { "unzip: " }

        // 避免UNZIPPING状态重复进入，一旦已是UNZIPPING则表示已经在执行
        val originalState = downloadInfo.stateFlow.getAndUpdate {
            if (it == DownloadState.UNZIPPING) {
                it
            } else {
                DownloadState.UNZIPPING
            }
        }
        if (originalState == DownloadState.UNZIPPING) {
            return
        }

        CoroutineLauncher.launchBackground {
            val zipFilePath = getDownloadZipPath(context, downloadInfo)
            val tempDir = getTempDir(context, downloadInfo)
            val unzipDir = "unzip"
            val targetDirPath = tempDir + unzipDir
            // 拷贝到target的位置
            runCatching {
                // The archive is unpacked into temp/unzip and deleted before anything reaches the
                // target. An unpack failure therefore leaves the installed pack unchanged.
                unzipFile(zipFilePath, targetDirPath)
                File(zipFilePath).delete()

                val targetUid = downloadInfo.targetUid

                val targetDir = getAssetPacksDir(context, targetUid, downloadInfo.packageName, downloadInfo.assetPacksInfo.dir)
                val targetDirFile = File(targetDir)

                // The copy overwrites files, but files already in the target that are not in the
                // archive stay, unlike copyAssets, which clears the target first.
                File("${tempDir}${unzipDir}").copyRecursively(targetDirFile, true)
                File(tempDir).deleteRecursively()

                saveLocalInfo(context, targetUid, downloadInfo.packageName, downloadInfo.assetPacksInfo)

                setDownloadState(COMPLETE, context, downloadInfo)

                reportEvent(context, "da_unzip_res_success", downloadInfo.targetUid, downloadInfo.packageName)
            }.onFailure {
            "unzip1: zipFilePath = $zipFilePath targetDirPath = $targetDirPath$it"
                setDownloadState(FATAL_ERROR, context, downloadInfo)
            }

        }
    }

    @Throws(IOException::class)
    fun unzipFile(zipFilePath: String, targetDirPath: String) {
        val log = { "unzip1: zipFilePath = $zipFilePath targetDirPath = $targetDirPath" }

        val destDir = File(targetDirPath)
        if (!destDir.exists()) destDir.mkdirs()

        ZipInputStream(BufferedInputStream(FileInputStream(zipFilePath))).use { zipInputStream ->
            val bufferSize = 8192
            val buffer = ByteArray(bufferSize)
            var zipEntry = zipInputStream.nextEntry
            while (zipEntry != null) {
                val newFile = File(destDir, zipEntry.name)
                // Security check
                val canonicalDestPath = newFile.canonicalPath
                val canonicalParentPath = destDir.canonicalPath
                // An entry whose canonical path falls outside the target directory is rejected.
                // "../x" resolves to a sibling of the target and throws. An entry that resolves to
                // the target itself also fails, because of the required trailing separator.
                if (!canonicalDestPath.startsWith(canonicalParentPath + File.separator)) {
                    throw SecurityException("Zip entry is outside of the target dir: ${zipEntry.name}")
                }
                if (zipEntry.isDirectory) {
                    newFile.mkdirs()
                } else {
                    // Archives may list a file without first listing its directory, so the parents
                    // are created here.
                    newFile.parentFile?.mkdirs()
                    FileOutputStream(newFile).use { fileOutputStream ->
                        // Buffering FileOutputStream
                        BufferedOutputStream(fileOutputStream, bufferSize).use { bufferedOutputStream ->
                            var len: Int
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so each file gets only its own bytes.
                            while (zipInputStream.read(buffer).also { len = it } != -1) {
                                bufferedOutputStream.write(buffer, 0, len)
                            }
                        }
                    }
                }
                zipInputStream.closeEntry()
                zipEntry = zipInputStream.nextEntry
            }
        }
    }

    /**
     * 删除旧版本文件/文件夹
     */
    fun removeOldPacks(dir: File, packageName: String, currentVersion: String) {
        // Anything that is not a directory is ignored. Names that do not match the pattern,
        // including non-numeric versions such as "com.a.b_1a", are never deleted.
        if (!dir.isDirectory) {
            return
        }

        // Regex.escape keeps the dots in the package name literal. For "com.a.b", "com.a.b_12.zip"
        // matches with version "12" and is kept only if currentVersion is "12".
        val pattern = Regex("^${Regex.escape(packageName)}_(\\d+)(\\.zip)?$")
        dir.listFiles()?.forEach {
            val name = it.name
            val match = pattern.matchEntire(name)
            if (match != null) {
                val version = match.groupValues[1]
                if (version != currentVersion) {
                    if (it.isDirectory) {
                        it.deleteRecursively()
                    } else {
                        it.delete()
                    }
                }
            }
        }
    }

    /**
     * Entry point before a launch. Exactly one of onNext or onCancel is meant to end the flow,
     * either directly here or later through the DownloadInfo. packageName must not be null,
     * because the !! throws on the calling thread before any callback runs.
     */
    fun checkAssetsUpdate(context: Context, config: AppLauncher.LaunchConfig, onNext: () -> Unit, onCancel: () -> Unit) {
        val log = { "checkAssetsPacksUpdate: " }

        val appInfo = config.appInfo
        val uid = appInfo.uid
        val packageName = appInfo.packageName
        // 是否需要下载资料包
        if (!ObbUtil.isObbRequired(context, packageName!!)) {
            // When no pack is needed, onNext runs at once on the calling thread. The other paths
            // post their callback to Main.
            onNext.invoke()
            return
        }

        CoroutineLauncher.launchBackground {
            try {
                // The query always sends resource version "0". Metadata that is missing or fails
                // isInfoComplete is turned into an exception, so it ends in onCancel.
                val assetPacksInfo = fetchAssetPacksInfo(context, packageName, appInfo.versionCode, "0")
                if (assetPacksInfo == null || !isInfoComplete(assetPacksInfo)) {
                    throw Exception("info is not complete")
                }

                reportEvent(context, "da_get_res_info", uid, packageName)

                val localPacksInfo = getLocalAssetPacksInfoMap(context)[packageName]
                    ?.findLast { it.uid == uid }

                // A missing local record makes both sides of the comparison null, so it counts as
                // an update. Local appVer 310050000 with resourceVer "12" against the same appVer
                // with "13" also counts as an update.
                val haveUpdate = assetPacksInfo.appVer != localPacksInfo?.appVer || assetPacksInfo.resourceVer != localPacksInfo?.resourceVer
                if (!haveUpdate) {
                    // 无需更新
                    withContext(Dispatchers.Main) {
                        onNext.invoke()
                    }
                    return@launchBackground
                }

                // 需要更新
            "checkAssetsPacksUpdate: $packageName($uid) is update to ${assetPacksInfo.resourceVer}"
                // The new job starts in NORMAL, so the lifecycle call below opens the size
                // confirmation prompt.
                val downloadInfo = DownloadInfo(uid, packageName, assetPacksInfo, onNext, onCancel)
                downloadInfoMap[packageName] = downloadInfo
                checkStateLifecycle(context, downloadInfo)
            } catch (e: Exception) {
            "checkAssetsUpdate: onError: e = $e"
                withContext(Dispatchers.Main) {
                    onCancel.invoke()
                }
            }
        }

    }

    /**
     * Waits for the response with execute().get(), so it is only called from the background
     * coroutine in checkAssetsUpdate. Any failure, including a failed cast of the response or its
     * data, returns null.
     */
    private fun fetchAssetPacksInfo(context: Context, packageName: String, versionCode: Long, version: String): AssetPacksInfo? {
        val log = { "getAssetPacksInfo: " }

        try {
            val request = JSONObject().apply {
                put("app_pkg", packageName)
                put("app_ver", versionCode)
                put("resource_ver", version)
            }

            val response =
                NetworkClient.getInstance().request(request).execute().get() as ResponseData

            "getAssetPacksInfo: onSuccess: responseData = $response"

            if (response.isSuccess) {
                val assetPacksInfo =
                    response.data as AssetPacksInfo
                return assetPacksInfo
            }
        } catch (e: Exception) {
            "getAssetPacksInfo: onError: e = $e"
        }

        return null
    }

    /**
     * The zip is expected at getDownloadZipPath. If it is missing, the state becomes
     * DOWNLOAD_ERROR_OTHER, which shows the toast and the retry prompt; if it exists,
     * DOWNLOAD_SUCCESS moves on to merge or unzip.
     */
    private fun launchAssetPacksTask(context: Context, downloadInfo: DownloadInfo) {
        CoroutineLauncher.launchBackground {
            downloadInfo.progressSize.value = downloadInfo.assetPacksInfo.size

            // 下载完毕，检查文件是否存在
            if (!File(getDownloadZipPath(context, downloadInfo)).exists()) {
                setDownloadState(DOWNLOAD_ERROR_OTHER, context, downloadInfo)
                return@launchBackground
            }

            // setDownloadState runs checkStateLifecycle synchronously, so an exception thrown
            // while handling DOWNLOAD_SUCCESS turns into DOWNLOAD_ERROR_OTHER here.
            runCatching {
                setDownloadState(DOWNLOAD_SUCCESS, context, downloadInfo)
            }.onFailure {
                it.printStackTrace()
                setDownloadState(DOWNLOAD_ERROR_OTHER, context, downloadInfo)
            }
        }
    }

    fun startMerge(context: Context, downloadInfo: DownloadInfo) {
        val log = { "merge: " }

        // 避免MERGING状态重复进入，一旦已是MERGING则表示已经在执行
        val originalState = downloadInfo.stateFlow.getAndUpdate {
            if (it == DownloadState.MERGING) {
                it
            } else {
                DownloadState.MERGING
            }
        }
        if (originalState == DownloadState.MERGING) {
            return
        }

        CoroutineLauncher.launchBackground {
            val zipFilePath = getDownloadZipPath(context, downloadInfo)
            val tempDir = getTempDir(context, downloadInfo)
            val unzipDir = "unzip"

            val targetUid = downloadInfo.targetUid
            val packageName = downloadInfo.packageName

            val targetDir = getAssetPacksDir(context, targetUid, packageName, downloadInfo.assetPacksInfo.dir)
            val targetDirFile = File(targetDir)

            // 差分包覆盖到已有的资料包目录上
            runCatching {
                unzipFile(zipFilePath, tempDir + unzipDir)
                File(zipFilePath).delete()

                // Delta files overwrite their counterparts in the existing pack directory. Target
                // files that are not in the delta stay as they are.
                File("${tempDir}${unzipDir}").copyRecursively(targetDirFile, true)
                File(tempDir).deleteRecursively()

                saveLocalInfo(context, targetUid, downloadInfo.packageName, downloadInfo.assetPacksInfo)

                setDownloadState(COMPLETE, context, downloadInfo)

                reportEvent(context, "da_merge_res_success", targetUid, downloadInfo.packageName)
            }.onFailure {
            "merge: zipFilePath = $zipFilePath targetDirPath = $targetDir$it"
                setDownloadState(FATAL_ERROR, context, downloadInfo)
            }

        }
    }


    /**
     * @param uid 属于谁
     * @param appPkg 包名
     */
    private fun getAssetPacksDir(context: Context, uid: Int, appPkg: String, dir: String?): String {
        // For uid 0, "com.a.b" and a null dir, this gives
        // "<dataDir>/gameplugins/com.a.b/files/assetpacks/". For uid 5 and dir "obb", it gives
        // "<dataDir>/gameplugins/5/com.a.b/files/obb/".
        val dirName = if (TextUtils.isEmpty(dir)) {
            "assetpacks"
        } else {
            dir
        }
        return buildPluginDir(context, uid, appPkg) + "files/${dirName}/"
    }

    /**
     * uid 0 gets no uid segment, and every other uid gets its own subdirectory.
     */
    private fun buildPluginDir(context: Context, uid: Int, appPkg: String) = context.applicationInfo.dataDir + "/gameplugins/" + (if (uid == 0) { "" } else { "$uid/" }) + appPkg + "/"

    private fun getDownloadZipPath(context: Context, downloadInfo: DownloadInfo): String {
        // Gives "<dataDir>/files/download/assetpacks/com.a.b_12.zip", which sits next to the temp/
        // folder under the same root.
        return "${getDownloadRootDir(context)}${getPackFileName(downloadInfo)}.zip"
    }

    private fun getDownloadRootDir(context: Context) = "${context.applicationInfo.dataDir}/files/download/assetpacks/"

    /**
     * Loaded once per process by getLocalAssetPacksInfoMap. Every reader and writer shares this
     * one mutable instance, and each save writes the whole map.
     */
    private lateinit var mLocalAssetPacksInfoMap: MutableMap<String, MutableSet<LocalAssetPacksInfo>>

    /**
     * 获取本地版本资料包
     */
    fun getLocalAssetPacksInfoMap(context: Context): MutableMap<String, MutableSet<LocalAssetPacksInfo>> {
        // Empty preferences yield an empty map that is not migrated or saved. Malformed JSON
        // parses to an empty map, which isVersionOutdated reports as outdated; the recovery then
        // also fails, and an empty map is written over the stored JSON.
        if (!::mLocalAssetPacksInfoMap.isInitialized) {
            val localAssetPacksInfoJson = PrefsHelper.getString(context, "obb_config", "asset_packs_json_", "")
            if (TextUtils.isEmpty(localAssetPacksInfoJson)) {
                mLocalAssetPacksInfoMap = mutableMapOf()
            } else {
                var localAssetPacksInfoMap = try {
                    val type = object : TypeToken<MutableMap<String, MutableSet<LocalAssetPacksInfo>>>() {}.type
                    JsonUtil.gson.fromJson<MutableMap<String, MutableSet<LocalAssetPacksInfo>>>(localAssetPacksInfoJson, type)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    null
                } ?: mutableMapOf()

                val log = { "getLocalAssetPacksInfoMap: localAssetPacksInfoMap = $localAssetPacksInfoMap" }

                // 判断是否为旧版本数据结构
                if (isVersionOutdated(localAssetPacksInfoMap)) {
                    val newData = recoverAssetPacksInfo(localAssetPacksInfoJson)

                    localAssetPacksInfoMap = newData?.toMutableMap() ?: mutableMapOf()

                    saveLocalAssetPacksInfoMap(context, localAssetPacksInfoMap)
                }

                mLocalAssetPacksInfoMap = localAssetPacksInfoMap
            }
        }

        return mLocalAssetPacksInfoMap
    }

    /**
     * 保存到本地版本资料包
     */
    fun saveLocalAssetPacksInfoMap(context: Context, localAssetPacksInfoMap: MutableMap<String, MutableSet<LocalAssetPacksInfo>>) {
        // Uses the same TypeToken as the loader, so the JSON round-trips through
        // getLocalAssetPacksInfoMap.
        val json = JsonUtil.gson.toJson(localAssetPacksInfoMap, object : TypeToken<MutableMap<String, MutableSet<LocalAssetPacksInfo>>>() {}.type)
        PrefsHelper.putString(context, "obb_config", "asset_packs_json_", json)
    }

    /**
     * 保存到本地版本资料包
     */
    fun saveLocalInfo(context: Context, targetUid: Int, packageName: String, assetPacksInfo: AssetPacksInfo) {
        val log = { "onAssetPacksRelease: " }

        // Called only to make sure the cache is loaded; the field is then used directly.
        getLocalAssetPacksInfoMap(context)

        val locals = mLocalAssetPacksInfoMap[packageName]

        val newInfo = LocalAssetPacksInfo(targetUid, assetPacksInfo.appVer, assetPacksInfo.resourceVer)

        // Any record for targetUid is replaced and records for other uids are kept. With records
        // for uids 0 and 5, saving uid 5 at version "13" leaves uid 0 unchanged and replaces uid
        // 5's record.
        if (!locals.isNullOrEmpty()) {
            val removed = locals.filter { it.uid == targetUid }
            locals.removeAll(removed.toSet())
            locals.add(newInfo)
        } else {
            mLocalAssetPacksInfoMap[packageName] = mutableSetOf(newInfo)
        }

        saveLocalAssetPacksInfoMap(context, mLocalAssetPacksInfoMap)
    }

    fun reportEvent(context: Context, evenName: String, targetUid: Int, packageName: String) {
        // The analytics fields are targetUid as "zone", the package name, and the name and version
        // details that CloneAppUtil returns for the package.
        BiReport.trackWithParams(evenName) {
            mapOf(
                "zone" to targetUid,
                "package_name" to packageName,
                "clone_name" to CloneAppUtil.getCloneName(context, packageName),
                "cloned_vercode" to CloneAppUtil.getVersionCode(context, packageName),
                "cloned_vername" to CloneAppUtil.getVersionName(context, packageName)
            )
        }
    }

    /**
     * 判断是否为旧版本数据结构
     *
     * @return 为空或存在游戏版本号小于 310040000 的记录时返回 true
     */
    fun isVersionOutdated(localAssetPacksInfoMap: Map<String, Set<LocalAssetPacksInfo>>?): Boolean {
        // 为空，或任一条目的版本号小于 310040000
        return localAssetPacksInfoMap.isNullOrEmpty() || localAssetPacksInfoMap.values.flatten().any { it.appVer < 310040000L }
    }

    /**
     * 恢复过去版本的资料包拉取情况记录
     */
    fun recoverAssetPacksInfo(json: String): Map<String, MutableSet<LocalAssetPacksInfo>>? {
        val log = { "recoverAssetPacksInfo" }
        // Each record is read as a plain key/value map, so values are classified by type and size
        // instead of by key name.
        val type = object : TypeToken<Map<String, Set<Map<String, Any>>>>() {}.type

        val originalInfo = try {
            JsonUtil.gson.fromJson<Map<String, Set<Map<String, Any>>>?>(json, type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }

        return originalInfo?.mapValues {
            it.value.mapNotNull {
                val mapValues = it.values
                var uid = -1
                var appVer = 0L
                var resVer = ""
                // Gson reads untyped JSON numbers as Double, so toLong is used. When a record
                // holds several numbers or strings, the last one of each kind wins.
                mapValues.forEach {
                    // 大于等于 310040000 的数字视为版本号，否则视为 uid
                    if (it is Number) {
                        val it = it.toLong()
                        if (it >= 310040000) {
                            appVer = it
                        } else {
                            uid = it.toInt()
                        }
                    } else if (it is String) {
                        resVer = it
                    }
                }

                // A record needs a uid and an app version at or above the threshold.
                // {"a":5,"b":310050000,"c":"12"} becomes uid 5, appVer 310050000, resourceVer
                // "12"; a record with no number below the threshold is dropped.
                if (uid != -1 && appVer >= 310040000L) {
                    LocalAssetPacksInfo(uid, appVer, resVer)
                } else {
                    null
                }
            }.groupBy { it.uid }.mapNotNull {
                val it = it.value
                it.maxByOrNull { it.appVer }
            }.toMutableSet()
        }
    }


    /**
     * One record per uid within a package's set. Equality is data-class equality, which the remove
     * calls rely on. Reading also accepts the key "versionCode" for appVer, while writing always
     * uses "vc".
     */
    data class LocalAssetPacksInfo(
        @SerializedName("uid") val uid: Int,
        @SerializedName(value = "vc", alternate = ["versionCode"]) val appVer: Long,
        @SerializedName("r_vn") var resourceVer: String?) {

    }


}
