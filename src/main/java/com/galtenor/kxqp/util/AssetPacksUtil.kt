/*
 * Downloads, unpacks and installs server-described asset packs for an app package under a given
 * uid, and keeps a persisted record of which pack version each uid holds. A DownloadInfo carries
 * the run's state in a StateFlow. Each DownloadState.markState call stores a new state and
 * re-enters handleDownloadState, which moves on by state: size prompt, download, retry, unzip or
 * merge, copy between uids, then a single onNext or onCancel. The uid records are loaded lazily
 * from preferences by getLocalAssetPacksInfoMap, with recovery for corrupted JSON, and are written
 * back after each edit.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.bi.EventTracker
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.showDialogSafely
import app.util.text.launchIo
import app.util.text.launchMain
import app.util.text.centerDialogFullWidth
import com.galtenor.kxqp.model.AssetPacksInfo
import com.galtenor.kxqp.model.FileInfo
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.top.R
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import org.json.JSONObject

/**
 * 谷歌资源包处理
 *
 * 总流程:
 * [checkAssetPacksUpdate] -> [handleDownloadState] -> [confirmDownloadSize] -> 下载 -> [unzipPack]/[mergePack] -> [copyPack] -> 回调onNext()
 */
object AssetPacksUtil {

    /**
     * 本地保存的assetpacks信息
     */
    private const val PREF_KEY_OBB_CONFIG = "obb_config"
    /**
     * Second key passed to SpManager together with PREF_KEY_OBB_CONFIG, on both the read in
     * getLocalAssetPacksInfoMap and the write in saveLocalAssetPacksInfoMap, so the two must stay
     * in step.
     */
    private const val PREF_KEY_INIT_PACK_ASSET_PACKS_JSON = "asset_packs_json_"

    // 不小于该值的数字视为版本号,小于该值的视为uid
    private const val MIN_VALID_APP_VER = 310040000L

    /**
     * Maps package name to the records of which uid holds which pack version. Only
     * getLocalAssetPacksInfoMap assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException, so every method that touches it calls that getter
     * first.
     */
    private lateinit var mLocalAssetPacksInfoMap: MutableMap<String, MutableSet<LocalAssetPacksInfo>>

    // 按包名记录当前进行中的下载
    internal val downloadInfoMap = mutableMapOf<String, DownloadInfo>()

    internal val lock = Any()

    /**
     * Dialog references are assigned only through the setters below and only read through the
     * getters; replacing one does not dismiss the dialog it held before.
     */
    private var downloadDialog: Dialog? = null
    private var unzipDialog: Dialog? = null
    private var mergeDialog: Dialog? = null
    private var copyDialog: Dialog? = null
    private var fatalErrorDialog: Dialog? = null
    private var networkErrorDialog: Dialog? = null


    fun setDownloadDialog(downloadDialog: Dialog?) {AssetPacksUtil.downloadDialog = downloadDialog}

    fun setUnzipDialog(unzipDialog: Dialog?) {AssetPacksUtil.unzipDialog = unzipDialog}

    fun setMergeDialog(mergeDialog: Dialog?) {AssetPacksUtil.mergeDialog = mergeDialog}

    fun setCopyDialog(copyDialog: Dialog?) {AssetPacksUtil.copyDialog = copyDialog}

    fun setFatalErrorDialog(fatalErrorDialog: Dialog?) {AssetPacksUtil.fatalErrorDialog = fatalErrorDialog}

    fun setNetworkErrorDialog(networkErrorDialog: Dialog?) {AssetPacksUtil.networkErrorDialog = networkErrorDialog}

    fun getDownloadDialog(): Dialog? {return downloadDialog}

    fun getUnzipDialog(): Dialog? {return unzipDialog}

    fun getMergeDialog(): Dialog? {return mergeDialog}

    fun getCopyDialog(): Dialog? {return copyDialog}

    fun getFatalErrorDialog(): Dialog? {return fatalErrorDialog}

    fun getNetworkErrorDialog(): Dialog? {return networkErrorDialog}


    /**
     * Drops the records for this uid from the package's set and removes the package key once
     * nothing is left. The map is saved even when nothing matched. Example: records for uid 0 and
     * uid 3, uninstall of uid 3, leaves only the uid 0 record.
     */
    @JvmStatic
    fun onAppUninstall(context: Context, uid: Int, packageName: String) {
        // Uid match
        getLocalAssetPacksInfoMap(context)
        val remainingAssets = mLocalAssetPacksInfoMap[packageName]
        remainingAssets?.removeAll { it.uid == uid }
        // isNullOrEmpty also covers a package that had no entry, and removing a key that is absent
        // changes nothing.
        if (remainingAssets.isNullOrEmpty()) {
            mLocalAssetPacksInfoMap.remove(packageName)
        }
        saveLocalAssetPacksInfoMap(context, mLocalAssetPacksInfoMap)
    }

    internal fun handleDownloadState(context: Context, downloadInfo: DownloadInfo) {
        val packageName = downloadInfo.packageName
        val packInfo = downloadInfo.assetPacksInfo
        val currState = downloadInfo.stateFlow.value
        // A run is stale when downloadInfoMap holds another DownloadInfo for the package, or none
        // at all. COMPLETE and FATAL_ERROR remove the entry, so any later markState on a finished
        // instance stops here.
        if (isStale(downloadInfo)) {
            return
        }

        when (currState) {
            // On accept the progress dialog is shown and the download starts; declining, or later
            // cancelling the progress dialog, goes to markFatalError, which calls the caller's
            // onCancel once without changing stateFlow.
            DownloadState.NORMAL -> confirmDownloadSize(context, packInfo.size, {
                showDownloadingDialog(context, downloadInfo, downloadInfo::markFatalError)
                startDownload(context, downloadInfo)
            }, downloadInfo::markFatalError)

            DownloadState.DOWNLOADING -> showDownloadingDialog(context, downloadInfo, downloadInfo::markFatalError)

            DownloadState.DOWNLOAD_ERROR_NETWORK, DownloadState.DOWNLOAD_ERROR_OTHER -> {
                launchMain { releaseStateJob() }
                // The retry dialog appears only while jobGroup reports pending, that is, before
                // markComplete or markFatalError has consumed it since the last rebind.
                if (downloadInfo.jobGroup.isPending()) {
                    showErrorRetryDialog(context, downloadInfo, {
                        showDownloadingDialog(context, downloadInfo, downloadInfo::markFatalError)
                        startDownload(context, downloadInfo)
                    }, downloadInfo::markFatalError)
                }
            }

            // A split pack is merged and any other pack is unzipped. Re-entering with UNZIPPING or
            // MERGING reaches the guards in mergePack and unzipPack, which return without starting
            // a second job.
            DownloadState.DOWNLOAD_SUCCESS, DownloadState.UNZIPPING, DownloadState.MERGING -> {
                launchMain { CheckStateProgress(downloadInfo, context).run() }
                if (packInfo.isSplited()) {
                    mergePack(context, downloadInfo)
                } else {
                    unzipPack(context, downloadInfo)
                }
            }

            DownloadState.COPY_START, DownloadState.COPYING -> {
                if (downloadInfo.jobGroup.isPending()) {
                    launchMain { CheckStateDialog(context, downloadInfo).run() }
                }

                // copyPack runs synchronously on the caller's thread, unlike unzip and merge,
                // which are launched on IO.
                copyPack(context, downloadInfo)
            }

            DownloadState.COMPLETE -> {
                // The map entry is removed before markComplete, so the instance is already stale
                // when onNext runs.
                downloadInfoMap.remove(packageName)
                launchMain { processingCompleteJob(context) }
                downloadInfo.markComplete()
            }

            DownloadState.FATAL_ERROR -> {
                downloadInfoMap.remove(packageName)
                launchMain { processingFailedJob(context) }
                downloadInfo.markFatalError()
            }
        }
    }

    /**
     * Extension so callers can write DownloadState.X.markState(...). The value has to be stored
     * first, because handleDownloadState reads stateFlow.value to decide its branch, and the
     * dispatch happens synchronously inside this call.
     */
    internal fun DownloadState.markState(context: Context, downloadInfo: DownloadInfo) {
        downloadInfo.stateFlow.value = this
        handleDownloadState(context, downloadInfo)
    }

    private fun confirmDownloadSize(context: Context, size: Long, onNext: () -> Unit, onCancel: () -> Unit) {
        launchMain { DownloadHintDialog(context, size, onNext, onCancel).run() }
    }

    private fun showDownloadingDialog(context: Context, downloadInfo: DownloadInfo, onCancel: () -> Unit) {
        launchMain { showObbProgressDialog(context, downloadInfo, onCancel) }
    }

    private fun showErrorRetryDialog(context: Context, downloadInfo: DownloadInfo, onNext: () -> Unit, onCancel: () -> Unit) {
        launchMain { showDownloadRetryDialog(context, downloadInfo, onNext, onCancel) }
    }

    /**
     * 把源uid下解压好的资源复制到目标uid下
     */
    private fun copyPack(context: Context, downloadInfo: DownloadInfo) {
        // getAndUpdate swaps in COPYING and returns the previous state atomically. When the
        // previous state was already COPYING, a copy is in progress and this call returns, so two
        // copies never run for one state change.
        val prev = downloadInfo.stateFlow.getAndUpdate {DownloadState.COPYING}
        if (prev == DownloadState.COPYING) {
            return
        }
        val currUid = downloadInfo.currentUid // 复制的目标uid
        val copyUid = downloadInfo.copyUid // 资源所在的源uid
        try {
            // copyUid stays -1 until a source uid is set on the DownloadInfo, and copying without
            // a source ends the run as FATAL_ERROR.
            if (copyUid != -1) {
                val packageName = downloadInfo.packageName
                val packInfo = downloadInfo.assetPacksInfo
                val sourceDir = getPackDir(context, copyUid, packageName, packInfo.dir)

                if (isPackValid(packageName, File(sourceDir))) {
                    // 复制
                    val destDir = File(getPackDir(context, currUid, packageName, packInfo.dir))
                    // The destination is cleared first because copyRecursively is called with
                    // overwrite = false, which fails on any file that already exists there.
                    destDir.deleteRecursively()
                    destDir.mkdirs()
                    File(sourceDir).copyRecursively(destDir, false)
                    // The record is saved before COMPLETE is marked, and that markState runs
                    // markComplete, and so onNext, synchronously, so the caller sees the uid
                    // recorded. The event is logged after the callback.
                    recordLocalPack(context, currUid, packageName, packInfo)
                    DownloadState.COMPLETE.markState(context, downloadInfo)
                    logEvent(context, "da_copy_res_success", currUid, downloadInfo.packageName)
                } else {
                    DownloadState.FATAL_ERROR.markState(context, downloadInfo)
                }
            } else {
                DownloadState.FATAL_ERROR.markState(context, downloadInfo)
            }
        } catch (e: Throwable) {
            // Any Throwable from the validity check, delete or copy ends the run as FATAL_ERROR.
            DownloadState.FATAL_ERROR.markState(context, downloadInfo)
        }
    }

    /**
     * 记录某uid下已就绪的资源包信息
     */
    fun recordLocalPack(context: Context, uid: Int, packageName: String, assetPacksInfo: AssetPacksInfo) {
        // Keeps at most one record per uid for the package: earlier records of the same uid are
        // removed before the new one is added. Example: the set holds (uid 2, old versions);
        // recording uid 2 again leaves only the new (uid 2, appVer, resourceVer).
        getLocalAssetPacksInfoMap(context)
        val localAssetPacks = mLocalAssetPacksInfoMap[packageName]
        val newLocalAsset = LocalAssetPacksInfo(uid, assetPacksInfo.appVer, assetPacksInfo.resourceVer)
        if (!localAssetPacks.isNullOrEmpty()) {
            val prevUidAssetPack = ArrayList<LocalAssetPacksInfo>()
            for (localAsset in localAssetPacks) {
                if (localAsset.uid == uid) {
                    prevUidAssetPack.add(localAsset)
                }
            }
            // Removal matches by LocalAssetPacksInfo.equals and hashCode, so every stored field
            // must equal for a record to go; here the candidates are the very instances found in
            // the set.
            localAssetPacks.removeAll(prevUidAssetPack.toSet()) //可能重新安装
            localAssetPacks.add(newLocalAsset)
        } else {
            // Reached both for a new package and for one whose set is empty; either way a fresh
            // set with the one record is stored.
            mLocalAssetPacksInfoMap[packageName] = mutableSetOf(newLocalAsset)
        }
        saveLocalAssetPacksInfoMap(context, mLocalAssetPacksInfoMap)
    }

    /**
     * Valid only with a non-empty resourceVer and url, at least one file, and file sizes adding up
     * exactly to info.size. Example: files of 100 and 250 with size 350 pass; with size 400 they
     * fail.
     */
    internal fun isAssetPacksInfoValid(info: AssetPacksInfo): Boolean {
        if (!TextUtils.isEmpty(info.resourceVer) && !TextUtils.isEmpty(info.url) && info.files.isNotEmpty()) {
            var totalSize = 0L
            for (fileInfo: FileInfo in info.files) {
                totalSize += fileInfo.size
            }
            if (totalSize == info.size) {
                return true
            }
        }
        return false
    }

    internal fun releaseForActivity(activity: Activity) {
        launchMain { DismissAllDialogs(activity).run() }
    }

    /**
     * DownloadInfo does not override equals, so this is an identity comparison with the registered
     * instance, and it is also true when no instance is registered.
     */
    private fun isStale(downloadInfo: DownloadInfo) = downloadInfoMap[downloadInfo.packageName] != downloadInfo

    /**
     * real download the file
     */
    private fun startDownload(context: Context, downloadInfo: DownloadInfo) {
        // Parts go through MultiPartDownloader into the zip; DownloadVerifier then reports the result.
        downloadInfo.stateFlow.value = DownloadState.DOWNLOADING
        val info = downloadInfo.assetPacksInfo
        // Both paths come from the package name and resourceVer, so a retry of the same version
        // reuses the same zip file and temp directory.
        val zipFile = File(getZipFilePath(context, downloadInfo))
        val tempDir = File(getTempDir(context, downloadInfo))
        // onError marks the network error through once.runOnce, and the same flag instance is
        // handed to DownloadVerifier, so both paths share one flag.
        val once = RunOnceFlag()
        launchIo {
            MultiPartDownloader(zipFile, info.md5, info.size, info.files, tempDir).download(
                onCompleted = { launchIo { DownloadVerifier(zipFile, info, tempDir, once, context, downloadInfo).run() } },
                onError = { once.runOnce { DownloadState.DOWNLOAD_ERROR_NETWORK.markState(context, downloadInfo) } },
                onProgress = { downloadInfo.progressFlow.value = it })
        }
    }

    /**
     * Blocks on toFuture().get() until the request finishes, so it has to run off the main thread.
     * It returns null on a non-success response and on any Exception, including a null service
     * result or a failed cast.
     */
    internal fun getAssetPacksInfo(context: Context, packageName: String?, appVersionCode: Long, resourceVer: String?): AssetPacksInfo? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("app_pkg", packageName)
            jsonObject.put("app_ver", appVersionCode)
            jsonObject.put("resource_ver", resourceVer)
            val responseData = ApiClient.getDefaultService().getAssetPacks(jsonObject)!!.toFuture().get() as ResponseData<*>
            if (responseData.isSuccess()) {
                return responseData.data as AssetPacksInfo?
            }
        } catch (e: Exception) {
            // 请求失败时返回null
        }
        return null
    }

    internal fun getDownloadDir(context: Context): String {
        // Example: a dataDir of /data/x gives /data/x/files/download/assetpacks/.
        return context.applicationInfo.dataDir + "/files/download/assetpacks/"
    }

    internal fun getZipFilePath(context: Context, downloadInfo: DownloadInfo): String {
        // Example: package com.a.b with resourceVer 123 gives the download dir plus
        // com.a.b_123.zip, the name deleteOldPacks matches.
        return getDownloadDir(context) + getPackFileName(downloadInfo) + ".zip"
    }

    fun getPackFileName(downloadInfo: DownloadInfo): String {
        return downloadInfo.packageName + "_" + downloadInfo.assetPacksInfo.resourceVer
    }

    fun getTempDir(context: Context, downloadInfo: DownloadInfo): String {
        // Example: com.a.b with resourceVer 123 gives the download dir plus temp/com.a.b_123/.
        return getDownloadDir(context) + "temp/" + getPackFileName(downloadInfo) + "/"
    }

    internal fun getAppDir(context: Context, uid: Int, packageName: String): String {
        // Uid 0 gets no uid segment: uid 0 gives dataDir/gameplugins/com.a.b/, uid 5 gives
        // dataDir/gameplugins/5/com.a.b/.
        return context.applicationInfo.dataDir + "/gameplugins/" + (if (uid == 0) "" else "$uid/") + packageName + "/"
    }

    internal fun getPackDir(context: Context, uid: Int, packageName: String, dir: String?): String {
        val appDir = getAppDir(context, uid, packageName)
        // A null or empty dir falls back to assetpacks. Example: uid 5, package com.a.b and dir
        // obb give dataDir/gameplugins/5/com.a.b/files/obb/.
        val packDir = if (TextUtils.isEmpty(dir)) null else dir
        return appDir + "files/" + (packDir ?: "assetpacks") + "/"
    }

    // 仅该游戏需要校验资源目录非空
    internal fun isPackValid(packageName: String, dirFile: File): Boolean {
        // Every other package passes with no check. For the matched one the path must be an
        // existing directory with at least one entry; listFiles returning null on an I/O error
        // also counts as invalid.
        if (packageName != "jp.konami.pesam") {
            return true
        }
        return dirFile.exists() && dirFile.isDirectory && !dirFile.listFiles().isNullOrEmpty()
    }

    /**
     * Shows the dialog at once and returns it so the caller can dismiss it. Back-key cancel calls
     * onCancel and then onDismiss, touching outside does nothing, and a plain dismiss() calls only
     * onDismiss.
     */
    fun createProgressDialog(context: Context, content: String, onCancel: () -> Unit, onDismiss: () -> Unit): Dialog {
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        dialog.centerDialogFullWidth()
        val view: View = ResourceUtil.inflate(context, R.layout.dialog_download_asset_progress)
        dialog.setContentView(view)
        view.findViewById<TextView>(R.id.tv_content).text = content
        val imageView = view.findViewById<ImageView>(R.id.custom_progress_dialog_img)
        imageView.setImageResource(R.drawable.spinner)
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_animator))
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { onCancel() }
        dialog.setOnDismissListener { onDismiss() }
        dialog.showDialogSafely()
        return dialog
    }

    fun logEvent(context: Context, eventName: String, uid: Int, packageName: String) {
        // Uid is sent as zone; label and version values are looked up for the package at the time
        // of the event.
        EventTracker.trackEvent(eventName) {
            mapOf(
                "zone" to uid,
                "package_name" to packageName,
                "clone_name" to PackageUtil.getAppLabel(context, packageName),
                "cloned_vercode" to PackageUtil.getVersionCode(context, packageName),
                "cloned_vername" to PackageUtil.getVersionName(context, packageName)
            )
        }
    }

    fun unzipPack(context: Context, downloadInfo: DownloadInfo) {
        // Same atomic guard as copyPack: a second call while UNZIPPING returns, and the actual
        // extraction runs in unzipCoroutine on IO.
        val prev = downloadInfo.stateFlow.getAndUpdate {DownloadState.UNZIPPING}
        if (prev == DownloadState.UNZIPPING) {
            return
        }
        launchIo { unzipCoroutine(context, downloadInfo) }
    }

    @Throws(IOException::class)
    fun unzip(zipFilePath: String, targetDirPath: String) {
        val targetDir = File(targetDirPath)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        ZipInputStream(BufferedInputStream(FileInputStream(zipFilePath))).use { zipInputStream ->
            val buffer = ByteArray(8192)
            while (true) {
                val entry = zipInputStream.nextEntry ?: break
                val file = File(targetDir, entry.name)
                val canonicalPath = file.canonicalPath
                // 防止条目路径跳出目标目录
                if (!canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                    throw SecurityException("Zip entry is outside of the target dir: " + entry.name)
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Parents are created per file because an archive may list a file without
                    // first listing its directory entry.
                    file.parentFile?.mkdirs()
                    FileOutputStream(file).use { fileOutputStream ->
                        BufferedOutputStream(fileOutputStream, 8192).use { outputStream ->
                            while (true) {
                                // read returns bytes of the current entry only, and -1 at that
                                // entry's end rather than the archive's end; the 8192-byte buffer
                                // is reused across entries.
                                val read = zipInputStream.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                outputStream.write(buffer, 0, read)
                            }
                        }
                    }
                }
                // Closes the finished entry before nextEntry moves to the next one.
                zipInputStream.closeEntry()
            }
        }
    }

    /**
     * 删除目录下该包名其它版本的资源包
     */
    fun deleteOldPacks(dir: File, packageName: String, currentVersion: String) {
        // A missing path or a plain file is ignored.
        if (!dir.isDirectory) {
            return
        }
        // Matches the package name, "_" and digits, with an optional ".zip", as getPackFileName
        // names them, e.g. "com.a.b_123" or "com.a.b_123.zip". The name is escaped so its dots
        // match literally. Group 1 holds the digits compared with currentVersion.
        val regex = Regex("^" + Regex.escape(packageName) + "_(\\d+)(\\.zip)?$")
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                val matchResult = regex.matchEntire(file.name)
                // Versions are compared as text. Example with currentVersion 123: com.a.b_120.zip
                // is deleted, com.a.b_123 and com.a.b_123.zip stay, and com.a.b_abc never matches,
                // so it stays. Matching directories are removed with their contents.
                if (matchResult != null && matchResult.groupValues[1] != currentVersion) {
                    if (file.isDirectory) {
                        file.deleteRecursively()
                    } else {
                        file.delete()
                    }
                }
            }
        }
    }

    fun mergePack(context: Context, downloadInfo: DownloadInfo) {
        // Same atomic guard as unzipPack: a second call while MERGING returns, and MergeTask does
        // the work on IO.
        val prev = downloadInfo.stateFlow.getAndUpdate {DownloadState.MERGING}
        if (prev == DownloadState.MERGING) {
            return
        }
        launchIo { MergeTask(context, downloadInfo).run() }
    }

    fun getLocalAssetPacksInfoMap(context: Context): MutableMap<String, MutableSet<LocalAssetPacksInfo>> {
        // Loads at most once per process; later calls return the cached map, which callers edit in
        // place.
        if (!this::mLocalAssetPacksInfoMap.isInitialized) {
            val localAssetPacksInfoJson = SpManager.getSpString(context, PREF_KEY_OBB_CONFIG, PREF_KEY_INIT_PACK_ASSET_PACKS_JSON, "")
            // No stored JSON gives an empty map, and nothing is written back in that case.
            if (TextUtils.isEmpty(localAssetPacksInfoJson)) {
                mLocalAssetPacksInfoMap = mutableMapOf()
            } else {
                var localAssetPacksInfoMap: MutableMap<String, MutableSet<LocalAssetPacksInfo>> = (try {
                    JsonUtils.getGson().fromJson<MutableMap<String, MutableSet<LocalAssetPacksInfo>>>(
                        localAssetPacksInfoJson,
                        object : TypeToken<MutableMap<String, MutableSet<LocalAssetPacksInfo>>>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    // Only JsonSyntaxException is caught. Unparsable text, or JSON that reads as
                    // null, becomes an empty map, and the empty map then sends the stored text to
                    // recovery below.
                    e.printStackTrace()
                    null
                }) ?: mutableMapOf()
                // An empty map, or a single record with appVer below MIN_VALID_APP_VER, triggers
                // recovery of the whole stored text. If recovery fails too, an empty map is saved
                // over it.
                if (isAllInfoInvalid(localAssetPacksInfoMap)) { //全部恢复
                    localAssetPacksInfoMap = recoverAssetPacksInfo(localAssetPacksInfoJson)?.toMutableMap() ?: mutableMapOf()
                    saveLocalAssetPacksInfoMap(context, localAssetPacksInfoMap)
                }
                mLocalAssetPacksInfoMap = localAssetPacksInfoMap
            }
        }
        return mLocalAssetPacksInfoMap
    }

    /**
     * 目前有可能出现json损坏,该情况下要将其恢复
     */
    fun recoverAssetPacksInfo(json: String): Map<String, MutableSet<LocalAssetPacksInfo>>? {
        // Recovery ignores field names. Within each record every number at or above
        // MIN_VALID_APP_VER is taken as appVer, every smaller number as uid, and any string as
        // resourceVer, with the last value of each kind winning. Example: values 5, 320000000 and
        // "12" give uid 5, appVer 320000000, resourceVer "12".
        val genericInfoMap: Map<String, Set<Map<String, Any>>>? = try {
            JsonUtils.getGson().fromJson<Map<String, Set<Map<String, Any>>>>(json, object : TypeToken<Map<String, Set<Map<String, Any>>>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
        if (genericInfoMap == null) {
            return null
        }
        val finalInfoMap = LinkedHashMap<String, MutableSet<LocalAssetPacksInfo>>()
        for (entry in genericInfoMap) {
            val mapList = entry.value
            val allInfoList = mutableListOf<LocalAssetPacksInfo>()
            for (map in mapList) {
                // -1 and 0 mark "not found"; a record still holding either after the scan is
                // dropped.
                var uid: Int = -1
                var versionCode: Long = 0L
                var resourceVersion = ""
                map.values.forEach {
                    when (it) {
                        is Number -> {
                            // Gson reads untyped JSON numbers as Double, and toLong truncates any
                            // fraction.
                            val value = it.toLong()
                            if (value >= MIN_VALID_APP_VER) {
                                versionCode = value
                            } else {
                                uid = value.toInt()
                            }
                        }
                        is String -> {
                            resourceVersion = it
                        }
                    }
                }
                //无效数据不能要,同时uid取不到
                if (uid != -1 && versionCode >= MIN_VALID_APP_VER) {
                    val info = LocalAssetPacksInfo(uid, versionCode, resourceVersion)
                    allInfoList.add(info)
                }
            }
            //每个uid只保留版本最高的一条
            val classifyUidMap = allInfoList.groupByTo(LinkedHashMap()) {it.uid}
            val filteredInfoList = mutableListOf<LocalAssetPacksInfo>()
            classifyUidMap.forEach { (_, value) ->
                value.maxByOrNull {info -> info.appVer}?.let {i -> filteredInfoList.add(i)}
            }
            finalInfoMap[entry.key] = filteredInfoList.toMutableSet()
        }
        return finalInfoMap
    }

    // 存在版本号低于下限的记录时需要恢复
    fun isAllInfoInvalid(map: Map<String, Set<LocalAssetPacksInfo>>?): Boolean = map.isNullOrEmpty() || map.values.flatten().any {it.appVer < MIN_VALID_APP_VER}

    fun saveLocalAssetPacksInfoMap(context: Context, localAssetPacksInfoMap: Map<String, Set<LocalAssetPacksInfo>>) {
        // Writes the whole map with field names uid, vc and r_vn; on reading, appVer also accepts
        // versionCode through the alternate name.
        val json = JsonUtils.getGson().toJson(localAssetPacksInfoMap, object : TypeToken<Map<String, Set<LocalAssetPacksInfo>>>() {}.type)
        SpManager.putSpString(context, PREF_KEY_OBB_CONFIG, PREF_KEY_INIT_PACK_ASSET_PACKS_JSON, json)
    }

    /**
     * One record of the pack version a uid holds for a package, stored in hash sets. Its hash
     * depends on resourceVer, which is a var, so it must not change while the record sits in a
     * set.
     */
    class LocalAssetPacksInfo(@SerializedName("uid") val uid: Int,
                              @SerializedName(value = "vc", alternate = ["versionCode"]) val appVer: Long,
                              @SerializedName("r_vn") var resourceVer: String?
    ) {
        override fun equals(other: Any?): Boolean {
            // Equality holds for the same instance, or for another LocalAssetPacksInfo with equal
            // uid, appVer and resourceVer. Any other type is unequal.
            return !if (this === other) false
            else if (other !is LocalAssetPacksInfo) true
            else (uid != other.uid || appVer != other.appVer || resourceVer != other.resourceVer)
        }

        /**
         * Combines the same three fields as equals, so equal records hash equally; a null
         * resourceVer adds 0.
         */
        override fun hashCode(): Int {
            var result = uid
            result = 31 * result + appVer.hashCode()
            result = 31 * result + (resourceVer?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LocalAssetPacksInfo(uid=$uid, appVer=$appVer, resourceVer=$resourceVer)"
        }
    }

    /**
     * One pack run for one package, registered in downloadInfoMap while active. stateFlow and
     * progressFlow publish where the run is, and onNext or onCancel delivers the end result once
     * per binding.
     */
    class DownloadInfo(uid: Int, packageName: String, assetPacksInfo: AssetPacksInfo, onNext: () -> Unit, onCancel: () -> Unit) {
        val uid = uid
        val packageName = packageName //包名
        val assetPacksInfo = assetPacksInfo //服务器下发的assetspack包信息
        val progressFlow = MutableStateFlow<Long>(0) //进度
        val stateFlow = MutableStateFlow<DownloadState>(DownloadState.NORMAL) //当前状态
        /**
         * Read by copyPack as the source uid; while it is -1 any copy ends the run as FATAL_ERROR.
         */
        var copyUid = -1 //资源所在的源uid,-1表示未设置
        /**
         * Changed only by rebind; copyPack copies into this uid and records it there.
         */
        var currentUid = uid //复制的目标uid
            private set
        /**
         * Gate shared by markComplete and markFatalError: only the first of them runs its block
         * until rebind resets it.
         */
        var jobGroup = RunOnceFlag()
            private set

        private var onNext = onNext
        private var onCancel = onCancel

        /**
         * Lets a new caller take over a running download: the gate is reset so a final callback
         * can fire again, and the target uid and callbacks are replaced. stateFlow and progress
         * are left as they are.
         */
        fun rebind(uid: Int, onNext: () -> Unit, onCancel: () -> Unit) {
            jobGroup.reset()
            this.currentUid = uid
            this.onNext = onNext
            this.onCancel = onCancel
        }

        /**
         * After calling onCancel both callbacks become no-ops, so even after a later reset the old
         * caller is not called again. The download state itself is not changed.
         */
        fun markFatalError() {
            jobGroup.runOnce {
                onCancel()
                onNext = {}
                onCancel = {}
            }
        }

        /**
         * Mirror of markFatalError for success: onNext runs once, then both callbacks are cleared.
         */
        fun markComplete() {
            jobGroup.runOnce {
                onNext()
                onNext = {}
                onCancel = {}
            }
        }
    }

    /**
     * handleDownloadState has a branch for each value, so a new state needs its own branch there.
     * UNZIPPING, MERGING and COPYING double as the re-entry guards in unzipPack, mergePack and
     * copyPack.
     */
    enum class DownloadState {
        NORMAL, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_ERROR_NETWORK, DOWNLOAD_ERROR_OTHER, UNZIPPING, MERGING, COPY_START, COPYING, COMPLETE, FATAL_ERROR
    }
}
