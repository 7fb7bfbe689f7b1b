/*
 * Decides at startup whether a recommend list and a one-tap clone list are needed, scans installed
 * apps on a background executor, fetches a hot package list and walks it in order to build
 * AppInfoItem lists. start launches runStartupFlow once. That flow calls buildAndPublishLists,
 * whose publish methods write the lists and done flags under lock, and the public getters read
 * them back under the same lock. If the startup flow used the built-in hot list, a server hot list
 * that arrives later triggers one rebuild into a separate server slot, which getOneTapSnapshot
 * prefers. cancelServerPath stops that path. Recommend callers that arrive before publishing are
 * queued and drained once.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import app.util.text.getInstalledApplicationsCompat
import ext.launchCoroutine
import model.AppInfoItem
import model.CloneResult
import prefs.PrefsHolder
import storage.AppDataStore
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 主界面启动时决定：是否需要「推荐」和「一键分身」，并执行对应构建。
 * 未从服务端获取到热门列表前使用内置热门列表。
 * 流程：启动时扫描已安装应用 → 取热门列表 → 按需构建推荐/一键（三条后推荐可回调，十六条后保存一键）。
 */
object OneTapPrefs {

    /**
     * Guards the list fields, pendingCallbacks and serverHotList so that a list and its
     * done/matchComplete flags are always written and read together.
     */
    private val lock = Any()
    /**
     * Flipped by compareAndSet in start, so runStartupFlow runs at most once per process.
     */
    private val started = AtomicBoolean(false)

    // 推荐阶段是否已完成构建（true 时 getRecommendAppInfoList 直接回调结果）
    private val recommendDone = AtomicBoolean(false)
    // 本地一键阶段是否已构建完成
    private val oneTapDone = AtomicBoolean(false)
    /**
     * Set by start(requestOneTap = true) and never cleared. It forces needsOneTapClone to true and
     * lets scheduleServerOneTap proceed even when needOneTap is false.
     */
    @Volatile private var oneTapRequested = false
    /**
     * False for the three-item prefix publishes, true after the final publish of the local list.
     */
    private val oneTapMatchComplete = AtomicBoolean(false)

    // 服务端热门与 serverHotList 就绪后构建的一键列表（独立于本地 oneTapList）
    private val serverOneTapDone = AtomicBoolean(false)
    /**
     * Mirrors oneTapMatchComplete for the server slot.
     */
    private val serverMatchComplete = AtomicBoolean(false)
    /**
     * Guarantees a single server rebuild, even if onServerHotList and runStartupFlow both try to
     * schedule it.
     */
    private val serverOneTapScheduled = AtomicBoolean(false)

    // ========== 状态（均由 lock 保证一致性） ==========
    @Volatile private var recommendList: List<AppInfoItem> = emptyList()
    @Volatile private var oneTapList: List<AppInfoItem> = emptyList()
    @Volatile private var serverOneTapList: List<AppInfoItem> = emptyList()
    /**
     * Written by runStartupFlow before hotListReady is set. Until then, only oneTapRequested lets
     * scheduleServerOneTap run.
     */
    @Volatile private var needOneTap = false
    // 过程中未完成时，getRecommendAppInfoList 将回调存入列表，完成后统一 invoke
    private val pendingCallbacks = mutableListOf<(List<AppInfoItem>) -> Unit>()
    /** 已安装应用缓存（包名 -> ApplicationInfo） */
    @Volatile private var installedApps: Map<String, ApplicationInfo> = emptyMap()

    /**
     * 本次使用的热门列表是否为内置列表（未从服务端获取到）。
     */
    @Volatile private var usedBuiltinHot = false

    /** 最近一次扫描得到的已安装应用数 */
    @Volatile private var installedAppCount = 0

    /** 构建列表时需跳过的包名（主列表与已下载列表中的包） */
    @Volatile private var skipPackages: Set<String> = emptySet()

    /** 服务端热门列表暂存（builtin 路径收到 server list 时用作 rebuild 触发） */
    @Volatile private var serverHotList: List<String>? = null

    /** 服务端一键路径是否已被取消（见 [cancelServerPath]） */
    private val serverPathCancelled = AtomicBoolean(false)

    /**
     * 服务端热门列表就绪后调度一键重建（只调度一次）。
     */
    private fun scheduleServerOneTap(context: Context, serverHotList: List<String>) {
        // Cancellation is one-way, so a cancelled path never schedules again.
        if (serverPathCancelled.get()) return
        if (!needOneTap && !oneTapRequested) return
        // The compareAndSet wins once, and later calls with a newer list are dropped.
        if (serverOneTapScheduled.compareAndSet(false, true)) {
            BackgroundExecutor.execute {
                runServerOneTap(serverHotList, context)
            }
        }
    }

    private fun runServerOneTap(
        hotList: List<String>,
        context: Context,
    ) {
        val runStart = SystemClock.elapsedRealtime()
        Timber.d("stage=server_one_tap_start size=${hotList.size}")
        // Reuses the scan from runStartupFlow. If that cache is empty (not scanned yet, or the
        // scan failed), it scans here and stores the result for later readers.
        val appsMap = installedApps.ifEmpty {
            loadInstalledApps(context).also {
                installedApps = it
                installedAppCount = it.size
            }
        }
        // Same lazy fill for skip packages. A failing main-list read falls back to an empty list.
        val skip = skipPackages.ifEmpty {
            val mainList = runCatching { AppDataStore.getInstance(context).getMDownloadedAppList(-1) }.getOrElse { emptyList() }
            collectSkipPackages(context, mainList).also { skipPackages = it }
        }
        // Checked before the build so that a cancel arriving during the scan avoids the whole
        // build loop.
        if (serverPathCancelled.get()) return
        // needRecommend = false makes the target 16 and leaves recommend state untouched.
        // useServerPath routes every publish to the server slot.
        buildAndPublishLists(context, hotList, appsMap, skip,
            needRecommend = false,
            needOneTap = true,
            scanStart = runStart,
            publishRecommendAtThree = false,
            useServerPath = true)
        Timber.d(
            "stage=server_one_tap_done size=${serverOneTapList.size} decisionMade=${serverPathCancelled.get()} totalMs=${SystemClock.elapsedRealtime() - runStart}"
        )
    }

    /**
     * 启动主流程：判定是否需要推荐/一键，扫描已安装应用，取热门列表并构建列表。
     */
    private fun runStartupFlow(context: Context) {
        val flowStart = SystemClock.elapsedRealtime()
        // Computed before hotListReady is set, so a server-triggered schedule sees the decision.
        needOneTap = needsOneTapClone(context)
        val mainList = runCatching { AppDataStore.getInstance(context).getMDownloadedAppList(-1) }.getOrElse { emptyList() }
        // all() is true on an empty list, so an empty main list also needs recommend.
        val needRecommend = mainList.all { it.isPlaceholder() }
        Timber.d(
            "stage=plan needRecommend=$needRecommend needOneTap=$needOneTap costMs=${SystemClock.elapsedRealtime() - flowStart}"
        )

        // When nothing is needed, empty results are published anyway so that queued recommend
        // callbacks fire and the snapshot reports an empty, complete local list. usedBuiltinHot
        // stays false, so onServerHotList will not schedule a rebuild.
        if (!needRecommend && !needOneTap) {
            hotListReady.set(true)
            usedBuiltinHot = false
            publishRecommend(emptyList(), SystemClock.elapsedRealtime() - flowStart, skipped = true)
            publishOneTap(emptyList(), SystemClock.elapsedRealtime() - flowStart, skipped = true, matchComplete = true)
            Timber.d("stage=all_hot_done skipped=true totalMs=${SystemClock.elapsedRealtime() - flowStart}")
            prewarmAddCache(context)
            return
        }

        val scanStart = SystemClock.elapsedRealtime()
        val appsMap = loadInstalledApps(context)
        installedApps = appsMap
        installedAppCount = appsMap.size
        Timber.d("stage=scan_done count=$installedAppCount costMs=${SystemClock.elapsedRealtime() - scanStart}")

        val hotRequestStart = SystemClock.elapsedRealtime()
        // isBuiltinHotUsed is read right after this call, so it describes this list.
        val hotList = RecommendListUtil.getHotList(context)
        usedBuiltinHot = RecommendListUtil.isBuiltinHotUsed()
        // Set after usedBuiltinHot, because onServerHotList checks hotListReady and then
        // usedBuiltinHot.
        hotListReady.set(true)
        Timber.d("stage=hot_list_ready size=${hotList.size} usedBuiltinHot=$usedBuiltinHot costMs=${SystemClock.elapsedRealtime() - hotRequestStart}")

        val skip = collectSkipPackages(context, mainList)
        skipPackages = skip

        // Picks up a server list that arrived before hotListReady was set, when onServerHotList
        // only stored it. A list arriving later is scheduled by onServerHotList itself, and the
        // compareAndSet dedupes the two.
        val pendingServerHot = synchronized(lock) { serverHotList }
        if (usedBuiltinHot && needOneTap && pendingServerHot != null) {
            scheduleServerOneTap(context, pendingServerHot)
        }

        // The local build, which fills the recommend slot and the local one-tap slot.
        buildAndPublishLists(context, hotList, appsMap, skip,
            needRecommend = needRecommend,
            needOneTap = needOneTap,
            scanStart = scanStart,
            publishRecommendAtThree = true,
            useServerPath = false)

        Timber.d(
            "stage=all_hot_done recommend=${recommendList.size} oneTap=${oneTapList.size} serverOneTap=${serverOneTapList.size} totalMs=${SystemClock.elapsedRealtime() - flowStart}"
        )
        // Runs only after every list is published, on this same background thread.
        prewarmAddCache(context)
    }

    /** 收集主列表与已下载列表中的包名，构建时跳过 */
    private fun collectSkipPackages(context: Context, mainList: List<CloneResult>): Set<String> {
        // The set merges the main-list packages and the list(1) packages, dropping duplicates.
        val set = HashSet<String>()
        mainList.forEach { set.add(it.getPackageName()) }
        // If the second list fails to load, the main-list packages are still returned.
        runCatching {
            AppDataStore.getInstance(context).getMDownloadedAppList(1).forEach { set.add(it.getPackageName()) }
        }
        return set
    }

    /**
     * 一键所需克隆 App 列表，上限 16 条。
     */
    data class OneTapSnapshot(
        val apps: List<AppInfoItem>,
        val installedAppCount: Int,
        val matchComplete: Boolean,
        /** server / local_fallback */
        val listSource: String
    )

    // -------- 对外查询 --------

    /**
     * 获取推荐列表。主列表中存在非占位项时直接异步回调空列表；
     * 已就绪则异步回调推荐列表，否则入队到 [pendingCallbacks]，推荐列表发布后统一回调。
     */
    @JvmStatic
    fun getRecommendAppInfoList(
        context: Context,
        eInfoList: List<CloneResult>,
        callback: (List<AppInfoItem>) -> Unit,
    ) {
        /**
         * Triggers the startup flow on first use and re-registers the server listener.
         */
        start(context)
        /**
         * Same rule as needRecommend: any real entry means no recommendations.
         */
        if (eInfoList.any { !it.isPlaceholder() }) {
            invokeCallbackAsync(callback, emptyList())
            return
        }
        /**
         * The check and the enqueue share the lock with publishRecommend, so a callback cannot
         * fall between a not-ready check and the drain.
         */
        val immediate: List<AppInfoItem>? = synchronized(lock) {
            if (recommendDone.get()) {
                recommendList
            } else {
                // The queued wrapper re-dispatches, so the callback does not run on the publishing
                // background thread.
                pendingCallbacks.add { invokeCallbackAsync(callback, it) }
                null
            }
        }
        if (immediate != null) {
            invokeCallbackAsync(callback, immediate)
        }
    }

    /** 通过协程异步执行回调 */
    private fun invokeCallbackAsync(callback: (List<AppInfoItem>) -> Unit, list: List<AppInfoItem>) {
        // The callback runs inside the coroutine started by launchCoroutine, not on the caller's
        // stack.
        launchCoroutine {
            callback(list)
        }
    }

    @JvmStatic
    fun isRecommendReady(): Boolean = recommendDone.get()

    /**
     * Null means not yet published. An empty list means published with no entries, for example
     * when recommend was skipped.
     */
    @JvmStatic
    fun getReadyRecommendList(): List<AppInfoItem>? = synchronized(lock) { if (recommendDone.get()) recommendList else null }

    /**
     * 返回一键列表快照：服务端列表优先，其次本地列表（由 [OneTapSnapshot.listSource] 区分），均未就绪时返回 null。
     */
    @JvmStatic
    fun getOneTapSnapshot(): OneTapSnapshot? = synchronized(lock) {
        // Any server publish wins, including the three-item prefix with matchComplete false. For
        // example, a complete local list of 16 is replaced in the snapshot by a server list of 3
        // until the server build finishes.
        if (serverOneTapDone.get()) {
            return@synchronized OneTapSnapshot(
                apps = serverOneTapList,
                installedAppCount = installedAppCount,
                matchComplete = serverMatchComplete.get(),
                listSource = "server"
            )
        }
        if (oneTapDone.get()) {
            return@synchronized OneTapSnapshot(
                apps = oneTapList,
                installedAppCount = installedAppCount,
                matchComplete = oneTapMatchComplete.get(),
                listSource = "local_fallback"
            )
        }
        // Neither slot has been published yet.
        null
    }

    /** 扫描已安装应用（过滤后），按包名建立映射 */
    private fun loadInstalledApps(context: Context): Map<String, ApplicationInfo> {
        // Any exception yields an empty map, so the following build produces empty lists.
        return try {
            // Invoked before every installed-apps query made here.
            PackageQueryHook.beforeQuery()
            val pm = context.packageManager
            // associateBy keeps the last ApplicationInfo for a repeated package name.
            pm.getInstalledApplicationsCompat(0)
                .asSequence()
                .filter { app ->
                    !ApplicationInfoUtil.isFiltered(app)
                        && !ApplicationInfoUtil.isFilteredPackage(context, app.packageName)
                }
                .associateBy { it.packageName }
        } catch (e: Exception) {
            Timber.d("loadInstalledMap: $e")
            emptyMap()
        }
    }

    /**
     * 取消服务端一键路径。
     */
    @JvmStatic
    fun cancelServerPath() {
        // Never reset. Later schedules are no-ops, a running server build stops at its next item,
        // and further server publishes are dropped. A server list already published stays visible
        // in getOneTapSnapshot.
        serverPathCancelled.set(true)
    }

    /**
     * 同步按 hotList + installedMap 构建并发布列表：recommend 阈值三条、oneTap 阈值 16。
     *
     * @param publishRecommendAtThree 是否发布推荐列表
     * @param useServerPath           true 时一键列表写入服务端槽位，且每次 append 前检查 [serverPathCancelled]
     */
    private fun buildAndPublishLists(
        context: Context,
        hotList: List<String>,
        installedMap: Map<String, ApplicationInfo>,
        skip: Set<String>,
        needRecommend: Boolean,
        needOneTap: Boolean,
        scanStart: Long,
        publishRecommendAtThree: Boolean,
        useServerPath: Boolean,
    ) {
        // Starting as true when recommend is not needed disables the three-item block below.
        // Without needRecommend, a local build therefore publishes only its final one-tap list.
        var recommendPublished = !needRecommend
        // Target count: 16 when one-tap is needed (which also covers the first 3 for recommend), 3
        // for recommend alone, and 0 otherwise, which makes the loop exit at once.
        val recommendFinalTarget =
            when {
                needOneTap -> 16
                needRecommend -> 3
                else -> 0
            }
        val serialBuildList = ArrayList<AppInfoItem>(recommendFinalTarget.coerceAtMost(16))

        val buildStart = SystemClock.elapsedRealtime()
        var oneTapExtraPrefixReadyMs = 0L
        var recommendFirstLogged = false
        for (pkg in hotList) {
            // On the server path, cancellation is checked before each item.
            if (useServerPath && serverPathCancelled.get()) break
            if (serialBuildList.size >= recommendFinalTarget) break
            if (InstalledAppsProvider.isExcluded(context, pkg)) continue
            if (skip.contains(pkg)) continue
            // Hot packages that are not installed, or were filtered out of the scan, are skipped.
            val app = installedMap[pkg] ?: continue
            val itemStart = SystemClock.elapsedRealtime()
            serialBuildList.add(AppInfoItem.create(context, app))
            if (needRecommend && !recommendFirstLogged && serialBuildList.size == 1) {
                recommendFirstLogged = true
                Timber.d(
                    "stage=recommend_first pkg=$pkg buildMs=${SystemClock.elapsedRealtime() - itemStart} sincePhaseMs=${SystemClock.elapsedRealtime() - buildStart}"
                )
            }

            // 服务端路径：凑满前 3 条后先发布一键列表前缀快照；16 条就绪后再覆写
            if (needOneTap && useServerPath && serialBuildList.size == 3 && !serverOneTapDone.get()) {
                // Server path only: at exactly 3 items, and only while the server slot is still
                // empty, a prefix copy is published as incomplete. take() copies the list, so
                // later additions do not change what was published.
                publishServerOrLocalOneTap(serialBuildList.take(16), SystemClock.elapsedRealtime() - scanStart, skipped = false, matchComplete = false, serverPath = true)
                oneTapExtraPrefixReadyMs = SystemClock.elapsedRealtime()
                Timber.d("stage=server_one_tap_prefix_ready size=${serialBuildList.size} sinceScanMs=${SystemClock.elapsedRealtime() - scanStart}")
            }

            // 命中三条即可下发推荐 + 一键首段；后续追加完成 16 条后再更新一键
            if (!recommendPublished && serialBuildList.size >= 3) {
                // Example on the local path: hits a, b, c publish recommend [a, b, c] and, when
                // one-tap is needed, a one-tap prefix of the same three. The loop then continues
                // toward 16.
                recommendPublished = true
                if (publishRecommendAtThree) {
                    publishRecommend(serialBuildList.take(3), SystemClock.elapsedRealtime() - buildStart, skipped = false)
                }
                if (needOneTap) {
                    publishServerOrLocalOneTap(serialBuildList.take(16), SystemClock.elapsedRealtime() - scanStart, skipped = false, matchComplete = false, serverPath = useServerPath)
                    oneTapExtraPrefixReadyMs = SystemClock.elapsedRealtime()
                    Timber.d("stage=${if (useServerPath) "server_" else ""}one_tap_prefix_ready size=${serialBuildList.size} sinceScanMs=${SystemClock.elapsedRealtime() - scanStart}")
                }
            }
        }

        // Fewer than 3 hits: whatever was found (0 to 2 items) is published so that waiters are
        // released.
        if (!recommendPublished) {
            if (publishRecommendAtThree) publishRecommend(serialBuildList.take(3), SystemClock.elapsedRealtime() - buildStart, skipped = false)
            if (needOneTap) {
                publishServerOrLocalOneTap(serialBuildList.take(16), SystemClock.elapsedRealtime() - scanStart, skipped = false, matchComplete = false, serverPath = useServerPath)
                oneTapExtraPrefixReadyMs = SystemClock.elapsedRealtime()
            }
        } else if (!needRecommend && publishRecommendAtThree) {
            // Recommend was not needed, so it is marked done and empty, with skipped set.
            publishRecommend(emptyList(), 0L, skipped = true)
        }

        if (needOneTap) {
            // Time since the prefix publish, or 0 if no prefix was published.
            val baseFrom3Ms = if (oneTapExtraPrefixReadyMs > 0L) SystemClock.elapsedRealtime() - oneTapExtraPrefixReadyMs else 0L
            // True on the local path. On a cancelled server path it would be false, but that
            // publish is then dropped anyway.
            val matchComplete3s = !useServerPath || !serverPathCancelled.get()
            // Final publish of up to 16 items. For example, with 20 installed hot packages the
            // loop stops at 16, and this publish replaces the three-item prefix.
            publishServerOrLocalOneTap(serialBuildList.take(16), SystemClock.elapsedRealtime() - scanStart, skipped = false, matchComplete = matchComplete3s, serverPath = useServerPath)
            val publishedSize = if (useServerPath) serverOneTapList.size else oneTapList.size
            Timber.d("stage=${if (useServerPath) "server_" else ""}one_tap_extra_build size=${publishedSize} extraAfterRecommendMs=$baseFrom3Ms sinceScanMs=${SystemClock.elapsedRealtime() - scanStart}")
        } else if (!useServerPath) {
            // Local build without one-tap: the slot is marked done, empty and complete, so the
            // snapshot returns local_fallback instead of null.
            publishOneTap(emptyList(), 0L, skipped = true, matchComplete = true)
        }
    }

    /**
     * 暂存服务端热门列表；若主流程已取到热门列表且使用的是内置列表，则调度服务端一键重建。
     */
    @JvmStatic
    fun onServerHotList(context: Context, hotList: List<String>) {
        // An empty list is neither stored nor scheduled.
        if (hotList.isEmpty()) return
        if (serverPathCancelled.get()) return
        // Stored under lock so that runStartupFlow's read of serverHotList sees it.
        synchronized(lock) {
            serverHotList = hotList
            // 主流程尚未取到热门列表时，由主流程在取到后自行调度
            if (!hotListReady.get()) return
            // The startup flow already used a server list, so no rebuild is needed.
            if (!usedBuiltinHot) return
        }
        // The application context is passed so the background work does not keep the caller's
        // context alive.
        scheduleServerOneTap(context.applicationContext, hotList)
    }

    /** 预热「添加应用」缓存 */
    private fun prewarmAddCache(context: Context) {
        val addCacheStart = SystemClock.elapsedRealtime()
        // The logged cost covers only this call.
        AddDataBuildUtil.initCache(context)
        Timber.d("stage=add_cache_prewarm_triggered costMs=${SystemClock.elapsedRealtime() - addCacheStart}")
    }

    private fun publishOneTap(
        list: List<AppInfoItem>,
        phaseCostMs: Long,
        skipped: Boolean,
        matchComplete: Boolean,
    ) {
        // Writing under lock keeps getOneTapSnapshot from pairing a new list with stale flags.
        synchronized(lock) {
            oneTapList = list
            oneTapDone.set(true)
            oneTapMatchComplete.set(matchComplete)
        }
        Timber.d("stage=one_tap_done size=${list.size} skipped=$skipped matchComplete=$matchComplete phaseCostMs=$phaseCostMs installedAppCount=$installedAppCount")
    }

    /**
     * [serverPath] 为 true 时写入服务端一键槽位（路径已取消则忽略），否则写入本地一键列表。
     */
    private fun publishServerOrLocalOneTap(
        list: List<AppInfoItem>,
        phaseCostMs: Long,
        skipped: Boolean,
        matchComplete: Boolean,
        serverPath: Boolean,
    ) {
        if (serverPath) {
            // Once cancelled, prefix and final server publishes are silently dropped.
            if (serverPathCancelled.get()) return
            synchronized(lock) {
                serverOneTapList = list
                serverOneTapDone.set(true)
                serverMatchComplete.set(matchComplete)
            }
            Timber.d("stage=server_one_tap_done size=${list.size} skipped=$skipped matchComplete=$matchComplete phaseCostMs=$phaseCostMs")
        } else {
            publishOneTap(list, phaseCostMs, skipped, matchComplete)
        }
    }

    private fun publishRecommend(
        list: List<AppInfoItem>,
        phaseCostMs: Long,
        skipped: Boolean,
    ) {
        // The queue is swapped out under the lock, and the callbacks are invoked after releasing
        // it. Calls that arrive after recommendDone is set take the immediate branch instead.
        val pending = synchronized(lock) {
            recommendList = list
            recommendDone.set(true)
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        Timber.d("stage=recommend_done size=${list.size} skipped=$skipped phaseCostMs=$phaseCostMs")
        // Each entry is the wrapper from getRecommendAppInfoList, so the real callback runs
        // asynchronously.
        pending.forEach { it(list) }
    }

    /** 是否需要一键分身：已被请求时需要；否则在功能开启且尚未勾选过一键分身时需要 */
    private fun needsOneTapClone(context: Context): Boolean {
        // An explicit request overrides both the feature flag and the stored preference.
        if (oneTapRequested) return true
        if (!FeatureFlags.isOneTapCloneEnabled()) return false
        // Otherwise one-tap is needed only until the preference oneTapCloneChecked in extractInfo
        // becomes true.
        return !PrefsHolder.getSharedPreferences(context, "extractInfo")
            .getBoolean("oneTapCloneChecked", false)
    }

    /** 主流程是否已取到热门列表 */
    private val hotListReady = AtomicBoolean(false)

    @JvmStatic
    fun start(context: Context, requestOneTap: Boolean = false) {
        if (requestOneTap) {
            // Recorded even after the flow has started. It then only affects scheduleServerOneTap,
            // because needOneTap has already been computed.
            oneTapRequested = true
        }
        // Registered on every call, ahead of the once-guard.
        RecommendListUtil.setOnServerHotListListener { ctx, list ->
            onServerHotList(ctx, list)
        }
        // Only the first caller launches the flow.
        if (!started.compareAndSet(false, true)) return
        // The application context is captured for the background thread.
        val app = context.applicationContext
        BackgroundExecutor.execute { runStartupFlow(app) }
    }
}
