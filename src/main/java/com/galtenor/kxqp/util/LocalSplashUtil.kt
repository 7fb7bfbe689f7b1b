/*
 * Keeps a list of splash entries, refreshes it from the server at most once per fetch interval,
 * pre-downloads their images and videos, and opens a splash page for a position id. getSplashInfo
 * fetches and filters the list, then stores it both in mInfoList and as JSON in preferences.
 * showLocalSplash reads that list, picks a random entry for the position, and launches only when
 * the entry's video, if it has one, is already on disk. SplashLaunchHelper passes the chosen
 * LaunchConfig to the started page through a timestamp key in the Intent, and the page gets it
 * back with takeConfig. Video files are named from the URL's hash, and that one path is used to
 * write, check and delete them.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.Intent
import app.net.api.ApiClient
import app.prefs.SpManager
import app.util.text.launchInScope
import app.util.text.launchMain
import com.bumptech.glide.Glide
import com.galtenor.kxqp.model.SplashInfo
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import splash.LaunchConfig
import download.FileDownloader
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

object LocalSplashUtil {

    /**
     * Filled from preferences on first read by getSplashInfoList, and replaced only when a fetched
     * list differs from it.
     */
    private lateinit var mInfoList: List<SplashInfo>
    private val validTypes = arrayOf(1, 2)

    fun getSplashInfo(context: Context) {
        launchInScope {
            runCatching {
                if (CacheGate.isDisabled(context)) return@launchInScope

                // 距上次拉取不足间隔时，只缓存本地已保存配置中的素材
                val last = SpManager.getSpLong(context, PREFS_NAME, KEY_LAST_TIME, 0L)
                // Math.abs also throttles when the stored time is ahead of the clock. Example: a
                // fetch 90 minutes ago gives 5,400,000 ms, which is below 7,200,000 ms, so only
                // assets are cached.
                if (Math.abs(System.currentTimeMillis() - last) < TimeUnit.HOURS.toMillis(FETCH_INTERVAL_HOURS)) {
                    getSplashInfoList(context).cacheAssets(context)
                    return@launchInScope
                }

                // The timestamp is saved before isSuccess is checked, so an unsuccessful response
                // also waits out the interval. An exception from blockingFirst or !! is caught by
                // runCatching before the timestamp is written, so the next call retries.
                val response = ApiClient.getDefaultService().getSplashAds(JSONObject())!!.blockingFirst()!!
                SpManager.putSpLong(context, PREFS_NAME, KEY_LAST_TIME, System.currentTimeMillis())

                if (response.isSuccess) {
                    val newList = response.data.orEmpty().filterNotNull().filterValidInfo()
                    newList.cacheAssets(context)
                    val old = getSplashInfoList(context)
                    // Uses SplashInfo's equals. Old caches are pruned before mInfoList is
                    // replaced, because the old list is needed to know which files existed.
                    if (old != newList) {
                        // 删除新列表中不再使用的旧视频缓存
                        old.removeStaleCaches(context, newList)

                        mInfoList = newList
                        val json = JsonUtils.getGson().toJson(
                            newList, object : TypeToken<List<SplashInfo>>() {}.type
                        )
                        SpManager.putSpString(context, PREFS_NAME, KEY_INFO_JSON, json)
                    }
                }
            }
        }
    }

    fun showLocalSplash(
        context: Context,
        positionId: Int,
        onNext: () -> Unit,
        onCancel: () -> Unit,
    ) {
        val candidate = findFirstInfo(context, positionId)
        if (candidate == null) {
            onCancel()
            return
        }
        // An uncached video is never played while streaming. Instead, downloads start for every
        // entry at this position, so a later call can show one.
        if (candidate.hasVideo && !candidate.isVideoCached(context)) {
            filterByPosition(context, positionId).cacheAssets(context)
            onCancel()
            return
        }
        launchMain {
            runCatching {
                val config = LaunchConfig(positionId, candidate, onNext)
                SplashLaunchHelper.launch(context, config)
            }.onFailure {
                onCancel()
            }
        }
    }

    object SplashLaunchHelper {
        // 以时间戳为键暂存配置，供启动的页面通过 Intent 取回
        private val pendingConfigs = HashMap<Long, LaunchConfig>()

        fun buildLaunchIntent(context: Context, config: LaunchConfig): Intent {
            // The action is the package name plus a fixed suffix, and the Intent is restricted to
            // this app's package.
            return Intent("${context.packageName}.local.splash").apply {
                `package` = context.packageName
                val timeStamp = System.currentTimeMillis()
                putExtra("time_stamp", timeStamp)
                pendingConfigs[timeStamp] = config
            }
        }

        fun takeConfig(intent: Intent): LaunchConfig? {
            // Returns null when the extra is missing or the config has already been taken.
            val timeStamp = intent.getLongExtra("time_stamp", 0L)
            return pendingConfigs.remove(timeStamp)
        }

        fun launch(context: Context, config: LaunchConfig) {
            context.startActivity(buildLaunchIntent(context, config))
        }
    }

    fun getVideoCachePath(context: Context, splashInfo: SplashInfo): String {
        return splashInfo.videoUrl.buildVideoPath(context)
    }

    private fun List<SplashInfo>.removeStaleCaches(context: Context, newList: List<SplashInfo>) {
        // Example: old videos A and B, new list B and C, so only A's file is deleted.
        val oldVideos = filter { it.hasVideo }.map { it.videoUrl }
        if (oldVideos.isEmpty()) return
        val newVideos = newList.map { it.videoUrl }
        (oldVideos - newVideos.toSet()).forEach { url ->
            val file = File(url.buildVideoPath(context))
            if (file.exists()) file.delete()
        }
    }

    private fun String.buildVideoPath(context: Context): String {
        // The file name comes from String.hashCode, so the same URL maps to the same path in every
        // run.
        return "${context.externalCacheDir}/video/${hashCode()}.mp4"
    }

    // region private
    private fun SplashInfo.isVideoCached(context: Context): Boolean {
        val videoPath = LocalSplashUtil.getVideoCachePath(context, this)
        return File(videoPath).exists()
    }

    private fun SplashInfo.isValidInfo(): Boolean {
        // Example: a type 2 entry with a video but an empty clickUrl is dropped, and any type
        // other than 1 or 2 is dropped.
        return type in validTypes && (isImageOnly || hasVideo) && when {
            type == 1 -> !clickPkg.isNullOrEmpty()
            type == 2 -> !clickUrl.isNullOrEmpty()
            else -> false
        }
    }

    private fun List<SplashInfo>.filterValidInfo(): List<SplashInfo> =
        filter { it.isValidInfo() }

    private fun List<SplashInfo>.cacheAssets(context: Context) {
        forEach { info ->
            if (!info.iconUrl.isNullOrEmpty()) {
                info.iconUrl.cacheImage(context)
            }
            if (info.isImageOnly) {
                if (!info.imageUrl.isNullOrEmpty()) {
                    info.imageUrl.cacheImage(context)
                }
            } else if (info.hasVideo && !info.videoUrl.isNullOrEmpty()) {
                info.videoUrl.cacheVideo(context, getVideoCachePath(context, info))
            }
        }
    }

    private fun String.cacheVideo(context: Context, videoPath: String) {
        val file = File(videoPath)
        // A file already present counts as cached and is not downloaded again.
        if (file.exists()) return
        AsyncExecutor.executeIo {
            FileDownloader.downloadToFile(
                context,
                this,
                file,
                {},
                {},
                {},
                {},
                // 下载出错时删除未完成的缓存文件
                { file.delete() }
            )
        }
    }

    private fun String.cacheImage(context: Context) {
        runCatching {
            // Only warms Glide's cache. The returned future is not awaited, and exceptions are
            // swallowed.
            Glide.with(context.applicationContext).downloadOnly().load(this).submit()
        }
    }

    private fun findFirstInfo(context: Context, positionId: Int): SplashInfo? {
        val infoList = filterByPosition(context, positionId)
        // Picks a random matching entry, or returns null when none matches.
        return infoList.shuffled().firstOrNull()
    }

    private fun getSplashInfoList(context: Context): List<SplashInfo> {
        // Preferences are parsed only once per process. After that, only getSplashInfo changes the
        // list.
        if (!::mInfoList.isInitialized) {
            val json = loadInfoJson(context)
            val parsedList = try {
                JsonUtils.getGson().fromJson<List<SplashInfo>>(
                    json, object : TypeToken<List<SplashInfo>>() {}.type
                )
            } catch (e: JsonSyntaxException) {
                // Malformed stored JSON gives an empty list instead of failing the caller.
                e.printStackTrace()
                null
            }
            mInfoList = parsedList.orEmpty()
        }
        return mInfoList
    }

    private fun loadInfoJson(context: Context): String {
        return SpManager.getSpString(context, PREFS_NAME, KEY_INFO_JSON, "")
    }

    private fun filterByPosition(context: Context, positionId: Int): List<SplashInfo> {
        return getSplashInfoList(context).filter {
            positionId in it.positionIdList
        }
    }

    private const val FETCH_INTERVAL_HOURS = 2L
    private const val PREFS_NAME = "local_splash_config"
    private const val KEY_INFO_JSON = "info_json"
    private const val KEY_LAST_TIME = "last_time"
    // endregion private
}
