package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import app.manager.PlatformBridge
import app.net.api.ApiClient
import com.galtenor.kxqp.model.ObbInfo
import com.galtenor.kxqp.model.ObbInfoResponse
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import app.prefs.SpManager
import app.util.text.launchIo
import java.util.concurrent.TimeUnit
import java.io.File

/**
 * The OBB side of a cloned game, as the main version's callers use it. A game whose expansion
 * files were saved by this app lives in its own folder under [getObbDir] (`<dir>/<package>/`):
 * the APK(s), its `*.obb` files and an `icon.png`. Paths in that folder are "OBB paths"; before a
 * clone starts, its OBB files are put into the clone's own `obb` folder.
 */
object ObbUtil {
    private const val ICON_NAME = "icon.png"

    @JvmStatic
    fun getObbDir(context: Context): File = File(context.filesDir, "obb")

    private fun packageDir(context: Context, packageName: String) = File(getObbDir(context), packageName)

    /** True for a path inside the OBB save folder. */
    @JvmStatic
    fun isObbPath(context: Context, path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return path.startsWith(getObbDir(context).absolutePath + "/")
    }

    /** True when the saved folder behind [path] holds at least one OBB file. */
    @JvmStatic
    fun hasObb(context: Context, path: String?): Boolean {
        if (!isObbPath(context, path)) return false
        val file = File(path!!)
        val dir = if (file.isDirectory) file else file.parentFile ?: return false
        return dir.listFiles { _, name -> name.endsWith(".obb") }?.isNotEmpty() == true
    }

    @JvmStatic
    fun hasObbFile(context: Context, apkPath: String?): Boolean = hasObb(context, apkPath)

    @JvmStatic
    fun getIconPath(context: Context, packageName: String): String =
        File(packageDir(context, packageName), ICON_NAME).absolutePath

    @JvmStatic
    fun getObbIconPath(context: Context, packageName: String): String = getIconPath(context, packageName)

    @JvmStatic
    fun hasObbIcon(context: Context, path: String?): Boolean {
        if (!isObbPath(context, path)) return false
        val file = File(path!!)
        val dir = if (file.isDirectory) file else file.parentFile ?: return false
        return File(dir, ICON_NAME).exists()
    }

    /** Saved games are supported when their APK is there; any other package is too. */
    @JvmStatic
    fun isSupportedPackage(context: Context, packageName: String): Boolean {
        val dir = packageDir(context, packageName)
        return !dir.exists() || FileCopyUtil.hasAppFiles(dir)
    }

    /**
     * Copies the saved OBB files of [packageName] into the clone's data folder (`<dataDir>/obb`)
     * of [userId], skipping the ones that are already there with the same size.
     */
    @JvmStatic
    fun prepareObb(context: Context, userId: Int, packageName: String) {
        val obbFiles = packageDir(context, packageName).listFiles { _, name -> name.endsWith(".obb") }
        if (obbFiles.isNullOrEmpty()) return
        val dataDir = PlatformBridge.getInstance().getPackageInfoSafe(userId, packageName, 0)
            ?.applicationInfo?.dataDir ?: return
        val target = File(dataDir, "obb")
        target.mkdirs()
        for (obb in obbFiles) {
            val dst = File(target, obb.name)
            if (!dst.exists() || dst.length() != obb.length()) {
                try {
                    obb.copyTo(dst, overwrite = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // ---- Download side: the server's OBB and asset-pack package lists ----
    private const val SP_OBB = "obb_config"
    @Volatile private var obbList: List<String>? = null
    @Volatile private var assetsList: List<String>? = null

    private fun readList(context: Context, key: String): List<String> {
        val json = SpManager.getSpString(context, SP_OBB, key, "")
        return if (json.isEmpty()) emptyList() else JsonUtils.getGson().fromJson(json, Array<String>::class.java)?.toList().orEmpty()
    }

    fun loadCachedObbList(context: Context): List<String> = obbList ?: readList(context, "obb_list").also { obbList = it }

    fun loadCachedAssetsList(context: Context): List<String> = assetsList ?: readList(context, "assets_list").also { assetsList = it }

    fun saveObbList(list: List<String>) { obbList = list }

    fun saveAssetsList(list: List<String>) { assetsList = list }

    /** A game the server lists as one that ships OBB files. */
    @JvmStatic
    fun isObbPackage(context: Context, packageName: String?): Boolean =
        packageName != null && packageName in loadCachedObbList(context)

    /** OBB handling is on once the server has handed over its list of OBB games. */
    @JvmStatic
    fun isObbEnabled(context: Context): Boolean = loadCachedObbList(context).isNotEmpty()

    /** True for a game whose resources come as asset packs (the server's assets list). */
    fun needAssetPacks(context: Context, packageName: String): Boolean = packageName in loadCachedAssetsList(context)

    /** Fetches the lists again once get_interval (seconds, 1 hour by default) has passed since get_last_time. */
    @JvmStatic
    fun queryDownloadConfig(context: Context) {
        val interval = SpManager.getSpLong(context, SP_OBB, "get_interval", TimeUnit.HOURS.toSeconds(1)).takeIf { it >= 0 } ?: TimeUnit.HOURS.toSeconds(1)
        val last = SpManager.getSpLong(context, SP_OBB, "get_last_time", 0L)
        if (Math.abs(System.currentTimeMillis() - last) > TimeUnit.SECONDS.toMillis(interval)) {
            launchIo { ObbListRequestCoroutine(context).run() }
        }
    }

    // ---- OBB downloads before a launch; the jobs are in DownloadCoroutine, MergeOrCopyCoroutine ... ----
    enum class DownloadResult { NORMAL, DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_ERROR_NETWORK, DOWNLOAD_ERROR_OTHER, COMPLETE, FATAL_ERROR }

    /**
     * The download of one package's expansion files: [infos] maps "main" (and "patch") to what the
     * server gives, so each file is named `<key>.<obbVer>.<package>.obb`; [version] is the package.
     * The launch callbacks run at most once, until [attach] binds new ones.
     */
    class DownloadSession(val version: String, val mainInfo: ObbInfo, patch: ObbInfo?, onNext: () -> Unit, onError: () -> Unit) {
        val infos: Map<String, ObbInfo> = if (patch == null) mapOf("main" to mainInfo) else mapOf("main" to mainInfo, "patch" to patch)
        val startTime = System.currentTimeMillis()
        val totalSize = infos.values.sumOf { it.currentSize }
        val downloadedSizes = ConcurrentHashMap<String, Long>()
        val progress = MutableStateFlow(0L)
        val status = MutableStateFlow(DownloadResult.NORMAL)
        private val once = RunOnceFlag()
        private var onNext = onNext
        private var onError = onError

        fun getInfo(): ObbInfo = mainInfo

        fun state(): RunOnceFlag = once

        fun attach(onNext: () -> Unit, onError: () -> Unit) {
            once.reset()
            this.onNext = onNext
            this.onError = onError
        }

        fun doCancel() = once.runOnce { onError() }

        fun doNext() = once.runOnce { onNext() }
    }

    private val downloadSessions = ConcurrentHashMap<String, DownloadSession>()

    fun getDownloadSessions(): MutableMap<String, DownloadSession> = downloadSessions

    /** The folder the downloaded files of [packageName] end in; [prepareObb] hands them to its clones. */
    fun getTargetDir(context: Context, packageName: String): String = packageDir(context, packageName).path + "/"

    fun getObbFilePath(context: Context, packageName: String): String = getTargetDir(context, packageName)

    fun getTempFilePath(context: Context, name: String): String = File(getObbDir(context), "temp/$name").path

    /** Records in [dir] which OBB version of [packageName] it holds; [getLocalSize] reads it back. */
    fun saveDownloadInfo(dir: File, packageName: String, obbVer: Long) {
        dir.mkdirs()
        File(dir, ".$packageName.ver").writeText(obbVer.toString())
    }

    fun getLocalSize(dir: File, packageName: String): Long? =
        File(dir, ".$packageName.ver").takeIf { it.exists() }?.readText()?.trim()?.toLongOrNull()

    /** The file of kind [key] ("main" or "patch") of [packageName] already in [dir], the base of a diff. */
    fun findExistingObb(dir: File, packageName: String, key: String): File? =
        dir.listFiles { _, name -> name.startsWith("$key.") && name.endsWith(".$packageName.obb") }?.firstOrNull()

    /** Asks the server for the OBB files of [packageName]; null when the request fails. */
    fun fetchObbInfo(context: Context, packageName: String, appVer: Long, obbVer: Long): ObbInfoResponse? = try {
        val params = JSONObject().put("app_pkg", packageName).put("app_ver", appVer).put("obb_ver", obbVer)
        val response = ApiClient.getDefaultService().checkObbInfo(params).blockingFirst()
        if (response.isSuccess) response.data as ObbInfoResponse? else null
    } catch (e: Exception) {
        null
    }

    /** A usable answer has a main file, and each file's chunks add up to its size. */
    fun validateResponse(config: ObbInfoResponse?): Boolean = config?.main != null &&
            listOfNotNull(config.main, config.patch).all { info -> info.chunks.isNotEmpty() && info.chunks.sumOf { it.size } == info.currentSize }

    private val dialogLock = Any()
    private var processingDialog: Dialog? = null
    private var completeDialog: Dialog? = null
    private var updateDialog: Dialog? = null
    private var downloadDialog: Dialog? = null
    private var errorDialog: Dialog? = null

    fun getDialogLock(): Any = dialogLock
    fun getProcessingDialog(): Dialog? = processingDialog
    fun setProcessingDialog(dialog: Dialog?) { processingDialog = dialog }
    fun getCompleteDialog(): Dialog? = completeDialog
    fun setCompleteDialog(dialog: Dialog?) { completeDialog = dialog }
    fun getUpdateDialog(): Dialog? = updateDialog
    fun setUpdateDialog(dialog: Dialog?) { updateDialog = dialog }
    fun getDownloadDialog(): Dialog? = downloadDialog
    fun setDownloadDialog(dialog: Dialog?) { downloadDialog = dialog }
    fun getHintDialog(): Dialog? = errorDialog
    fun setHintDialog(dialog: Dialog?) { errorDialog = dialog }
}
