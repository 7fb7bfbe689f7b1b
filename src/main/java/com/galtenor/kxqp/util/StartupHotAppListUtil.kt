/*
 * Builds, once per process start, a short recommendation list and a longer one-tap clone list from
 * an ordered hot package list. Only installed, non-system, non-hidden packages that are not
 * already in the app lists are kept. startInit launches runStartupPipeline in the background,
 * which scans installed apps, loads the hot list and feeds both into publishLists; that method
 * publishes partial and final results into volatile fields under lock. A separate server path runs
 * when onServerHotList delivers a list and the scan used the builtin hot list: it reuses the
 * cached scan and writes its own fields, which getOneTapSnapshot prefers. Recommendation callers
 * that arrive early are queued until publishRecommend runs.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import app.downloaded.AppListManager
import app.util.text.getInstalledApplicationsCompat
import app.util.text.launchIo
import app.manager.AppInfo
import app.manager.AppInfo2
import app.prefs.SpManager
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 启动阶段热门列表聚合：
 * 1. 推荐列表 = 热门列表中前 3 个已安装的有效包名
 * 2. 克隆一键 = 热门列表中前 16 个已安装的有效包名（同一套顺序）
 */
object StartupHotAppListUtil {

    /**
     * Guards pendingRecommendCallbacks, the serverHotList hand-off, and each published list
     * together with its done flag, so a reader never sees a flag set without its list.
     */
    private val lock = Any()
    /**
     * Lets the background scan start only once, however many times startInit is called.
     */
    private val initStarted = AtomicBoolean(false)
    private val recommendDone = AtomicBoolean(false)
    private val oneTapDone = AtomicBoolean(false)
    /** 一键列表是否已完成淘汰匹配（非 prefix） */
    private val oneTapMatchComplete = AtomicBoolean(false)
    /** 服务器列表路径：一键列表是否已发布（与 oneTapList 独立） */
    private val serverOneTapDone = AtomicBoolean(false)
    /** 服务器列表路径：淘汰匹配是否全部完成 */
    private val serverMatchComplete = AtomicBoolean(false)
    /** 本次启动是否已安排过服务器一键构建（防重复） */
    private val serverOneTapScheduled = AtomicBoolean(false)
    /** 服务器列表路径是否已取消 */
    private val serverPathCancelled = AtomicBoolean(false)
    /**
     * Set once installed apps and the hot list are loaded, or when the scan is skipped;
     * onServerHotList checks it before scheduling the server build.
     */
    private val scanDone = AtomicBoolean(false)

    /**
     * Set by startInit(requestOneTap = true); forces one-tap in shouldRequestOneTap and lets a
     * later server list schedule a build.
     */
    @Volatile
    private var oneTapRequested: Boolean = false
    /**
     * Taken from RecommendListUtil after the hot list loads; the server one-tap build runs only
     * while this is true.
     */
    @Volatile
    private var builtinHotUsed: Boolean = false

    /** 本次启动是否需要一键列表（供 scheduleServerOneTap 读取） */
    @Volatile
    private var oneTapNeeded: Boolean = false

    /** 服务器热门包名列表（由 onServerHotList 写入） */
    @Volatile
    private var serverHotList: List<String>? = null

    @Volatile
    private var installedAppCount: Int = 0

    /**
     * Eligible installed apps keyed by package name, cached by the scan so the server path need
     * not rescan.
     */
    @Volatile
    private var installedAppMap: Map<String, ApplicationInfo> = emptyMap()

    /**
     * Packages already in the app lists; excluded from both outputs.
     */
    @Volatile
    private var skipPackages: Set<String> = emptySet()

    @Volatile
    private var recommendList: List<AppInfo2> = emptyList()

    /**
     * At most ONE_TAP_TARGET_COUNT entries; may be a partial list while oneTapMatchComplete is
     * false.
     */
    @Volatile
    private var oneTapList: List<AppInfo2> = emptyList()

    /** 服务器列表路径下的一键列表（独立于 oneTapList） */
    @Volatile
    private var serverOneTapList: List<AppInfo2> = emptyList()

    /**
     * Callbacks from getRecommendAppInfoList that arrived before the recommendation list existed;
     * drained once by publishRecommend.
     */
    private val pendingRecommendCallbacks = ArrayList<(List<AppInfo2>) -> Unit>()

    /**
     * listSource is "server" for the server-path result and "local_fallback" for the local one.
     */
    data class OneTapSnapshot(
        val apps: List<AppInfo2>,
        val installedAppCount: Int,
        val matchComplete: Boolean,
        val listSource: String,
    )

    /**
     * 在服务器热门列表就绪后，用服务器列表构建一键列表。
     * 复用已缓存的 installedAppMap / skipPackages（为空时重新加载），执行过滤与匹配。
     * **不执行本地 hot list 文件扫描**（builtinHot 仍由 runStartupPipeline 负责）。
     */
    private fun scheduleServerOneTap(context: Context, serverHotList: List<String>) {
        // Returns if cancelled or if neither the scan nor a caller asked for one-tap; the
        // compareAndSet then lets only the first of the two possible callers (onServerHotList or
        // the scan) submit the build.
        if (serverPathCancelled.get()) return
        if (!oneTapNeeded && !oneTapRequested) return
        if (!serverOneTapScheduled.compareAndSet(false, true)) return
        AsyncExecutor.executeIo { runServerOneTap(context, serverHotList) }
    }

    /**
     * 服务器列表路径：构建独立的一键列表与「一键完成」信号，不覆盖本地 builtin 结果。
     */
    private fun runServerOneTap(context: Context, serverHotList: List<String>) {
        val scanStart = SystemClock.elapsedRealtime()
        // Reuses the scan's map; if it is empty, installed apps are loaded again and cached.
        val map = installedAppMap.ifEmpty {
            loadInstalledMap(context).also {
                installedAppMap = it
                installedAppCount = it.size
            }
        }
        // Same fallback for the skip set, rebuilt from the main app list; a failing fetch gives an
        // empty main list.
        val skip = skipPackages.ifEmpty {
            val mainList = runCatching { AppListManager.getInstance(context).getMDownloadedAppList(-1) }
                .getOrElse { emptyList() }
            collectSkipPackages(context, mainList).also { skipPackages = it }
        }
        // Loading can take time, so cancellation is checked again before anything is published.
        if (serverPathCancelled.get()) {
            return
        }
        // Recommendation publishing is off so the recommendation list is untouched, and serverPath
        // = true routes results into the server fields, leaving the local one-tap result intact.
        publishLists(
            context, serverHotList, map, skip,
            needRecommend = false,
            needOneTap = true,
            scanStart = scanStart,
            publishRecommendEnabled = false,
            serverPath = true,
        )
    }

    /**
     * 本机已安装扫描 + 构建推荐/一键/克隆列表（单次启动流程）。
     */
    private fun runStartupPipeline(context: Context) {
        val tStart = SystemClock.elapsedRealtime()
        val needOneTap = shouldRequestOneTap(context)
        oneTapNeeded = needOneTap  // 写入字段，供 scheduleServerOneTap 读取
        val mainList = runCatching { AppListManager.getInstance(context).getMDownloadedAppList(-1) }
            .getOrElse { emptyList() }
        // Recommendations are wanted only while every main-list app has isPreToList set; an empty
        // main list also qualifies because all() on an empty list is true.
        val needRecommend = mainList.all { it.isPreToList }

        // Nothing to build: both lists are published empty so queued callbacks and snapshot
        // readers are released without scanning installed apps.
        if (!needRecommend && !needOneTap) {
            scanDone.set(true)
            builtinHotUsed = false
            publishRecommend(emptyList(), SystemClock.elapsedRealtime() - tStart, skipped = true)
            publishOneTap(
                emptyList(),
                SystemClock.elapsedRealtime() - tStart,
                skipped = true,
                matchComplete = true,
            )
            triggerAddCachePrewarm(context)
            return
        }

        val scanStart = SystemClock.elapsedRealtime()
        val installedMap = loadInstalledMap(context)
        installedAppMap = installedMap
        installedAppCount = installedMap.size

        val hotList = RecommendListUtil.loadRecommendList(context)
        builtinHotUsed = RecommendListUtil.isBuiltinHotUsed()
        // Set only after builtinHotUsed is known, because onServerHotList reads both to decide
        // whether to schedule.
        scanDone.set(true)

        val skip = collectSkipPackages(context, mainList)
        skipPackages = skip

        // 扫描完成时若服务器热门列表已就绪，立即调度服务器一键构建
        val serverList = synchronized(lock) { serverHotList }
        if (builtinHotUsed && needOneTap && serverList != null) {
            scheduleServerOneTap(context, serverList)
        }

        publishLists(
            context,
            hotList,
            installedMap,
            skip,
            needRecommend,
            needOneTap,
            scanStart,
            publishRecommendEnabled = true,
            serverPath = false,
        )

        triggerAddCachePrewarm(context)
    }

    /**
     * Union of names from the main list and from getMDownloadedAppList(1); a failure fetching the
     * latter is swallowed, keeping the main list's names.
     */
    private fun collectSkipPackages(context: Context, mainList: List<AppInfo>): Set<String> {
        val skip = HashSet<String>()
        mainList.forEach { skip.add(it.packageName) }
        runCatching {
            AppListManager.getInstance(context).getMDownloadedAppList(1).forEach {
                skip.add(it.packageName)
            }
        }
        return skip
    }

    /**
     * The server result wins as soon as it is published, even partially; otherwise the local
     * result; null until either exists. Example: server has 3 apps marked incomplete while local
     * has 16 complete, and the snapshot still returns the 3 server apps.
     */
    @JvmStatic
    fun getOneTapSnapshot(): OneTapSnapshot? = synchronized(lock) {
        if (serverOneTapDone.get()) {
            OneTapSnapshot(
                apps = serverOneTapList,
                installedAppCount = installedAppCount,
                matchComplete = serverMatchComplete.get(),
                listSource = "server",
            )
        } else if (oneTapDone.get()) {
            OneTapSnapshot(
                apps = oneTapList,
                installedAppCount = installedAppCount,
                matchComplete = oneTapMatchComplete.get(),
                listSource = "local_fallback",
            )
        } else {
            null
        }
    }

    /**
     * 取消服务器列表路径：标记 [serverPathCancelled]，服务器路径不再发布一键列表。
     */
    @JvmStatic
    fun cancelServerPath() {
        // Only sets the flag; the server build checks it before scheduling, after loading, on each
        // hot-list entry and before each publish, and an already published server list stays
        // visible.
        serverPathCancelled.set(true)
    }

    /** 服务器热门列表是否已送达（埋点用） */
    @JvmStatic
    fun serverListStatus(): String = if (serverHotList != null) "received" else "not_received"

    /** 无一键列表时的来源（埋点用）：内置热门列表或本地回退 */
    @JvmStatic
    fun localListSource(): String = if (builtinHotUsed) "builtin" else "local_fallback"

    /**
     * Starts the scan first. If any downloaded app lacks isPreToList the callback gets an empty
     * list at once; otherwise it gets the ready list or is queued. Callbacks run through launchIo
     * on every path.
     */
    @JvmStatic
    fun getRecommendAppInfoList(
        context: Context,
        downloadedApps: List<AppInfo>,
        callback: (List<AppInfo2>) -> Unit,
    ) {
        startInit(context)
        downloadedApps.forEach {
            if (!it.isPreToList) {
                launchIo { callback.invoke(emptyList()) }
                return
            }
        }
        // The done check and the enqueue share the lock with publishRecommend, so a callback
        // cannot be queued after the queue was drained.
        val ready: List<AppInfo2>? = synchronized(lock) {
            if (recommendDone.get()) {
                recommendList
            } else {
                pendingRecommendCallbacks.add { list ->
                    launchIo { callback.invoke(list) }
                }
                null
            }
        }
        ready?.let { list ->
            launchIo { callback.invoke(list) }
        }
    }

    @JvmStatic
    fun isRecommendReady(): Boolean = recommendDone.get()

    /**
     * Any exception from the package manager yields an empty map, which leaves both lists empty;
     * duplicate package names keep the last entry.
     */
    private fun loadInstalledMap(context: Context): Map<String, ApplicationInfo> {
        return try {
            val pm = context.packageManager
            pm.getInstalledApplicationsCompat(0)
                .asSequence()
                .filter { isEligibleApp(context, it) }
                .associateBy { it.packageName }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun isEligibleApp(context: Context, app: ApplicationInfo): Boolean {
        return !PackageUtil.isSystemApp(app) &&
            !PackageUtil.isSelfOrKnownClone(context, app.packageName)
    }

    /**
     * @param needRecommend 是否需要推荐列表
     * @param needOneTap 是否需要一键列表
     */
    private fun publishLists(
        context: Context,
        hotList: List<String>,
        installedMap: Map<String, ApplicationInfo>,
        skip: Set<String>,
        needRecommend: Boolean,
        needOneTap: Boolean,
        scanStart: Long,
        publishRecommendEnabled: Boolean,
        serverPath: Boolean,
    ) {
        // Scan only as far as the larger need. Example: needRecommend true, needOneTap false gives
        // targetCount 3, so the loop stops after three matches; with one-tap it is 16.
        val targetCount = maxOf(
            (if (needRecommend) RECOMMEND_TARGET_COUNT else 0),
            (if (needOneTap) ONE_TAP_TARGET_COUNT else 0),
        )
        val visible = ArrayList<AppInfo2>(targetCount.coerceAtMost(ONE_TAP_TARGET_COUNT))
        val pipelineStart = SystemClock.elapsedRealtime()
        var recommendPublished = false

        // Hot-list order decides output order; an entry is kept only if not hidden, not in skip,
        // and present in installedMap.
        for (pkg in hotList) {
            if (serverPath && serverPathCancelled.get()) break
            if (visible.size >= targetCount) break
            if (PackageFilterUtil.isHiddenPackage(context, pkg)) continue
            if (pkg in skip) continue
            val app = installedMap[pkg]
            if (app == null) continue
            visible.add(AppInfo2.fromApplicationInfo(context, app))
            // The server path publishes its first three matches early, marked incomplete, so
            // snapshots show a server list before the loop ends.
            if (serverPath && needOneTap && visible.size == 3 && !serverOneTapDone.get()) {
                publishServerOrOneTap(
                    visible.take(ONE_TAP_TARGET_COUNT),
                    SystemClock.elapsedRealtime() - scanStart,
                    skipped = false,
                    matchComplete = false,
                    serverPath = true,
                )
            }
            // On the third match the recommendation is released at once and one-tap gets a
            // matching early, incomplete publish. Example: hot list [a, b, c, d] with b skipped
            // publishes [a, c, d] here.
            if (!recommendPublished && needRecommend && visible.size >= RECOMMEND_TARGET_COUNT) {
                recommendPublished = true
                if (publishRecommendEnabled) {
                    publishRecommend(
                        visible.take(RECOMMEND_TARGET_COUNT),
                        SystemClock.elapsedRealtime() - pipelineStart,
                        skipped = false,
                    )
                }
                if (needOneTap) {
                    publishServerOrOneTap(
                        visible.take(ONE_TAP_TARGET_COUNT),
                        SystemClock.elapsedRealtime() - scanStart,
                        skipped = false,
                        matchComplete = false,
                        serverPath = serverPath,
                    )
                }
            }
        }
        // Fewer than three matches: the short list is still published so waiting callbacks are
        // released.
        if (!recommendPublished && needRecommend) {
            if (publishRecommendEnabled) {
                publishRecommend(visible.take(RECOMMEND_TARGET_COUNT), SystemClock.elapsedRealtime() - pipelineStart, skipped = false)
            }
            if (needOneTap) {
                publishServerOrOneTap(
                    visible.take(ONE_TAP_TARGET_COUNT),
                    SystemClock.elapsedRealtime() - scanStart,
                    skipped = false,
                    matchComplete = false,
                    serverPath = serverPath,
                )
            }
        } else if (!needRecommend && publishRecommendEnabled) {
            // Local path without recommendations: an empty, skipped result still marks
            // recommendDone.
            publishRecommend(emptyList(), 0L, skipped = true)
        }
        if (needOneTap) {
            // 服务器列表路径：若已调用 [cancelServerPath]，不再标记匹配完成
            val matchComplete =
                if (!serverPath) true else !serverPathCancelled.get()
            // Final publish of up to 16 apps; on the local path it is marked complete and replaces
            // any partial list published above.
            publishServerOrOneTap(
                visible.take(ONE_TAP_TARGET_COUNT),
                SystemClock.elapsedRealtime() - scanStart,
                skipped = false,
                matchComplete = matchComplete,
                serverPath = serverPath,
            )
        } else if (!serverPath) {
            // Local path without one-tap still publishes an empty, complete result so
            // getOneTapSnapshot stops returning null.
            publishOneTap(emptyList(), 0L, skipped = true, matchComplete = true)
        }
    }

    /**
     * 服务器热门列表就绪时调用（由 [RecommendListUtil.registerCallback] 回调触发）。
     * 仅执行服务器列表构建；**不执行本地 hot list 扫描**（builtinHot 由 scan 路径负责）。
     * 仅在扫描完成且使用内置热门列表时构建服务器一键列表。
     */
    @JvmStatic
    fun onServerHotList(context: Context, serverHotList: List<String>) {
        // Empty lists are ignored and never stored in serverHotList.
        if (serverHotList.isEmpty()) return
        if (serverPathCancelled.get()) return
        synchronized(lock) {
            // Stored before the scanDone check so runStartupPipeline can pick it up if the scan is
            // still running.
            this.serverHotList = serverHotList
            if (!scanDone.get()) return
            // scan 路径负责 builtinHot；仅当 builtinHot 已使用时才构建 serverOneTap
            if (!builtinHotUsed) return
        }
        scheduleServerOneTap(context.applicationContext, serverHotList)
    }

    /** @return 已算好的推荐列表（非阻塞）。未就绪返回 null。 */
    @JvmStatic
    fun getRecommendListOrNull(): List<AppInfo2>? = synchronized(lock) {
        if (recommendDone.get()) recommendList else null
    }

    private fun triggerAddCachePrewarm(context: Context) {
        AddDataBuildUtil.initCache(context)
    }

    private fun publishOneTap(
        apps: List<AppInfo2>,
        phaseCostMs: Long,
        skipped: Boolean,
        matchComplete: Boolean,
    ) {
        // List and both flags are written under the lock so getOneTapSnapshot reads them together.
        synchronized(lock) {
            oneTapList = apps
            oneTapDone.set(true)
            oneTapMatchComplete.set(matchComplete)
        }
    }

    /** 服务器路径写入独立字段，本地 builtin 路径写入原有字段，互不覆盖。 */
    private fun publishServerOrOneTap(
        apps: List<AppInfo2>,
        phaseCostMs: Long,
        skipped: Boolean,
        matchComplete: Boolean,
        serverPath: Boolean,
    ) {
        if (serverPath) {
            // Once cancelled, the last server list written stays as it is.
            if (serverPathCancelled.get()) return
            synchronized(lock) {
                serverOneTapList = apps
                serverOneTapDone.set(true)
                serverMatchComplete.set(matchComplete)
            }
        } else {
            publishOneTap(apps, phaseCostMs, skipped, matchComplete)
        }
    }

    private fun publishRecommend(apps: List<AppInfo2>, phaseCostMs: Long, skipped: Boolean) {
        // Callbacks are copied and cleared under the lock, then invoked outside it with the same
        // list that was stored.
        val pending = synchronized(lock) {
            recommendList = apps
            recommendDone.set(true)
            val list = pendingRecommendCallbacks.toList()
            pendingRecommendCallbacks.clear()
            list
        }
        for (callback in pending) {
            callback.invoke(apps)
        }
    }

    /**
     * A forced request wins; otherwise one-tap is wanted only when AbTestHelper.isFpOrFp3() holds
     * and the extractInfo pref oneTapCloneChecked is still false.
     */
    private fun shouldRequestOneTap(context: Context): Boolean {
        if (oneTapRequested) return true
        val isFpOrFp3 = AbTestHelper.isFpOrFp3()
        if (!isFpOrFp3) return false
        return !SpManager.openSharedPrefs(context, "extractInfo")
            .getBoolean("oneTapCloneChecked", false)
    }

    @JvmStatic
    fun startInit(context: Context, requestOneTap: Boolean = false) {
        // Set even when init already ran, so a later server list can still schedule the server
        // build.
        if (requestOneTap) {
            oneTapRequested = true
        }
        // Registered before the once-only guard, so this runs on every call.
        RecommendListUtil.registerCallback { ctx, list ->
            onRecommendListReady(ctx, list)
        }
        if (!initStarted.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        AsyncExecutor.executeIo { runBackgroundScan(appContext) }
    }

    private fun onRecommendListReady(context: Context, list: List<String>) {
        onServerHotList(context, list)
    }

    private fun runBackgroundScan(context: Context) {
        runStartupPipeline(context)
    }

    /**
     * Size of the recommendation list and the match count that triggers the early publishes.
     */
    private const val RECOMMEND_TARGET_COUNT = 3
    private const val ONE_TAP_TARGET_COUNT = 16
}
