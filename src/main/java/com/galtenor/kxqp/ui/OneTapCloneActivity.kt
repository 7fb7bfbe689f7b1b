/*
 * Shows a one-time page of up to 16 recommended apps and starts cloning the ones the user picks.
 * showIfEligible decides whether to open it, logs the result, puts the list and its source in
 * static fields, then starts the activity. onCreate reads that static list and closes at once if
 * it is missing or empty. Selected apps are kept as package names in selectedIds, and the
 * adapter's tiles are refreshed from that set. Cloning classifies the apps, saves their refer,
 * sends a broadcast naming the first app, logs events and finishes.
 */
package com.galtenor.kxqp.ui

import app.bi.EventTracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppListManager
import app.downloaded.AppListManager as DownloadedAppManager
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseNoAdFragmentActivity
import com.galtenor.kxqp.util.ApkFileUtil
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.ReferCache
import com.galtenor.kxqp.util.StatisticCounter
import com.galtenor.kxqp.util.FirstLaunchStats
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.AbTestHelper
import com.galtenor.kxqp.util.StartupHotAppListUtil
import app.manager.AppInfo2 as AppInfoItem
import app.prefs.SpManager

/**
 * 一键克隆页面
 * 展示推荐应用列表，用户可多选后一键克隆
 */
class OneTapCloneActivity : BaseNoAdFragmentActivity() {

    companion object {
        /**
         * The Intent carries no extras, so the list reaches onCreate only through this static
         * field; only cloneSelected clears it.
         */
        private var pendingList: List<AppInfoItem>? = null

        /**
         * Along with listSource, set on each pass of showIfEligible that reaches the snapshot and
         * read only by trackPageView.
         */
        private var matchComplete: Boolean = false

        /** 埋点用的列表来源 */
        private var listSource: String = "local_fallback"

        /** 页面是否正在显示 */
        var pageShowing = false
            private set

        /**
         * 检查是否需要弹出一键克隆页
         */
        fun showIfEligible(context: Context) {
            val prefs = SpManager.openSharedPrefs(context, "extractInfo")
            // The flag is written before the A/B check, so after the first call every later call
            // returns here, even if that call showed nothing.
            if (prefs.getBoolean("oneTapCloneChecked", false)) {
                return
            }
            prefs.edit { putBoolean("oneTapCloneChecked", true) }
            if (!AbTestHelper.isFpOrFp3()) {
                return
            }

            StartupHotAppListUtil.startInit(context, true)
            StartupHotAppListUtil.cancelServerPath()

            val snapshot = StartupHotAppListUtil.getOneTapSnapshot()
            val serverListStatus = StartupHotAppListUtil.serverListStatus()
            // With no snapshot, the source comes from localListSource(), matchComplete is false
            // and the installed count is reported as 0.
            val completeListSource = snapshot?.listSource ?: StartupHotAppListUtil.localListSource()
            val completeMatch = snapshot?.matchComplete == true
            // At most 16 apps; a null snapshot or null app list gives an empty list and so no
            // page.
            val completeEligible = snapshot?.apps?.take(16).orEmpty()
            listSource = completeListSource
            matchComplete = completeMatch
            val eligibleCount = completeEligible.size
            trackEligibility(
                listSource = completeListSource,
                serverListStatus = serverListStatus,
                installedAppCount = snapshot?.installedAppCount ?: 0,
                eligibleAppCount = eligibleCount,
                pageDisplayed = eligibleCount > 0,
                matchComplete = completeMatch
            )
            // For example, a snapshot with 0 apps is still logged, with page_displayed false and
            // skip_reason "no_eligible_apps", and then nothing opens.
            if (eligibleCount <= 0) {
                return
            }
            pendingList = completeEligible
            // Set before startActivity so pageShowing reads true before onCreate runs.
            pageShowing = true
            context.startActivity(Intent(context, OneTapCloneActivity::class.java))
        }

        private fun trackEligibility(
            listSource: String,
            serverListStatus: String,
            installedAppCount: Int,
            eligibleAppCount: Int,
            pageDisplayed: Boolean,
            matchComplete: Boolean
        ) {
            // skip_reason is derived from pageDisplayed, so it is "none" whenever the page opens.
            EventTracker.track("da_one_tap_eligibility_result") {
                mapOf(
                    "list_source" to listSource,
                    "server_list_status" to serverListStatus,
                    "installed_app_count" to installedAppCount,
                    "eligible_app_count" to eligibleAppCount,
                    "page_displayed" to pageDisplayed,
                    "match_complete" to matchComplete,
                    "skip_reason" to if (pageDisplayed) "none" else "no_eligible_apps"
                )
            }
        }
    }

    /**
     * Insertion order is kept, but cloneSelected orders apps by the recommendation list, not by
     * click order.
     */
    private val selectedIds = LinkedHashSet<String>()

    /**
     * Goes from false to true at most once; expandList never resets it.
     */
    private var moreExpanded = false
    private lateinit var oneTapCloneList: List<AppInfoItem>
    private lateinit var rvApps: RecyclerView
    private lateinit var tvClone: TextView
    private lateinit var tvSkip: TextView

    private lateinit var adapter: OneTapCloneAdapter

    /**
     * The enabled callback swallows back presses, so the page closes only through skip, clone, or
     * an empty list in onCreate.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // 一键克隆列表页不支持返回键退出
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = pendingList
        // Covers a start that did not go through showIfEligible, where the static list is null or
        // empty.
        if (list.isNullOrEmpty()) {
            pageShowing = false
            finish()
            return
        }

        pageShowing = true
        setContentView(R.layout.activity_one_tap_clone)
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        oneTapCloneList = list
        setupViews(list)
        refreshAdapter(list)
        trackPageView(list)

    }

    override fun onDestroy() {
        pageShowing = false
        super.onDestroy()
    }

    override fun onPause() {
        if (isFinishing) {
            pageShowing = false
        }
        super.onPause()
    }

    private fun setupViews(list: List<AppInfoItem>) {
        // The first three apps start selected; a list of two preselects both.
        val selectedList = if (list.size > 3) {
            list.take(3)
        } else {
            list
        }
        selectedIds.addAll(selectedList.map { it.packageName })

        rvApps = findViewById(R.id.rvApps)
        tvClone = findViewById(R.id.tvClone)
        tvSkip = findViewById(R.id.tvSkip)

        // Four columns hold the three initial apps plus the More tile in one row.
        rvApps.layoutManager = GridLayoutManager(this, 4)
        adapter = OneTapCloneAdapter(
            onAppClick = { app -> toggleSelection(app, list) },
            onMoreClick = { expandList(list) }
        )
        rvApps.itemAnimator = null
        rvApps.adapter = adapter

        // Both buttons route to onClick, which tells them apart by view identity.
        tvSkip.setOnClickListener(this)
        tvClone.setOnClickListener(this)

        updateCloneButton()
    }

    private fun refreshAdapter(list: List<AppInfoItem>) {
        val items = mutableListOf<OneTapCloneAdapter.Item>()
        // Collapsed with 5 apps, this gives 3 app items and a More item; with 3 or fewer apps, no
        // More item is added.
        if (!moreExpanded && list.size > 3) {
            list.take(3).forEach { app ->
                items.add(OneTapCloneAdapter.Item.App(app, selectedIds.contains(app.packageName)))
            }
            items.add(OneTapCloneAdapter.Item.More)
        } else {
            list.forEach { app ->
                items.add(OneTapCloneAdapter.Item.App(app, selectedIds.contains(app.packageName)))
            }
        }
        adapter.replaceItems(items)
    }

    private fun toggleSelection(app: AppInfoItem, list: List<AppInfoItem>) {
        val isSelected = if (selectedIds.contains(app.packageName)) {
            selectedIds.remove(app.packageName)
            false
        } else {
            selectedIds.add(app.packageName)
            true
        }
        // Only the toggled tile is updated, not the whole list.
        adapter.setAppSelected(app.packageName, isSelected)
        updateCloneButton()
        trackSelection(app, list, isSelected)
    }

    private fun trackSelection(app: AppInfoItem, list: List<AppInfoItem>, selected: Boolean) {
        // Rank is 1-based; an app missing from the list falls back to 1. For example, the fifth
        // app gets rank 5 and entry_position "more".
        val recommendationRank = list.indexOfFirst { it.packageName == app.packageName }
            .takeIf { it >= 0 }
            ?.plus(1)
            ?: 1
        val entryPosition = if (recommendationRank <= 3) "initial" else "more"
        EventTracker.track("da_one_tap_app_select") {
            mapOf(
                "package_name" to app.packageName,
                "recommendation_rank" to recommendationRank,
                "selection_action" to if (selected) "select" else "unselect",
                "entry_position" to entryPosition,
                "selected_count" to selectedIds.size
            )
        }
    }

    private fun trackCtaClick(first: AppInfoItem, selected: List<AppInfoItem>) {
        EventTracker.track("da_one_tap_cta_click") {
            mapOf(
                "first_app_id" to first.packageName,
                "selected_app_ids" to selected.map { it.packageName },
                "selected_count" to selected.size,
                "placeholder_count" to (selected.size - 1).coerceAtLeast(0),
                "more_expanded" to moreExpanded
            )
        }
    }

    private fun trackPageView(list: List<AppInfoItem>) {
        EventTracker.track("da_one_tap_page_view") {
            mapOf(
                "list_source" to listSource,
                "match_complete" to matchComplete,
                "recommended_app_ids" to list.map { it.packageName },
                "preselected_app_ids" to list.take(3).map { it.packageName },
                "eligible_app_count" to list.size
            )
        }
    }

    private fun trackPlaceholderResult(
        placeholders: List<AppInfoItem>,
        cacheSuccessPackages: List<String>,
        cacheFailedPackages: List<String>,
        durationMs: Long
    ) {
        // Only waiting apps (all but the first) are counted. For example, with A, B and C selected
        // and only B already cloned, this gives success_count 1 (B) and failure_count 1 (C); A is
        // left out either way.
        val placeholderIds = placeholders.map { it.packageName }.toSet()
        val successIds = cacheSuccessPackages.filter { it in placeholderIds }
        val failedIds = cacheFailedPackages.filter { it in placeholderIds }
        EventTracker.track("da_one_tap_placeholder_result") {
            mapOf(
                "placeholder_app_ids" to placeholders.map { it.packageName },
                "success_count" to successIds.size,
                "failure_count" to failedIds.size,
                "failed_app_ids" to failedIds,
                "duration_ms" to durationMs
            )
        }
    }

    private fun trackSkipClick() {
        EventTracker.track("da_one_tap_skip_click") {
            mapOf(
                "selected_count" to selectedIds.size,
                "more_expanded" to moreExpanded
            )
        }
    }

    private fun updateCloneButton() {
        // With nothing selected the clone button is disabled, and cloneSelected also returns
        // early.
        tvClone.isEnabled = selectedIds.isNotEmpty()
    }

    private fun expandList(list: List<AppInfoItem>) {
        // Guards against a second More tap appending the remaining apps twice.
        if (moreExpanded) {
            return
        }
        moreExpanded = true
        // Apps after the first three are appended. With 7 apps, 4 items are added, each selected
        // state read from selectedIds.
        val remainingItems = list.drop(3).map { app ->
            OneTapCloneAdapter.Item.App(app, selectedIds.contains(app.packageName))
        }
        adapter.setRemainingApps(remainingItems)

        EventTracker.track("da_one_tap_more_click") {
            mapOf(
                "eligible_app_count" to list.size,
                "displayed_app_count" to list.size,
                "selected_count" to selectedIds.size
            )
        }
    }

    private fun cloneSelected(list: List<AppInfoItem>) {
        if (selectedIds.isEmpty()) return
        // Order follows the list, so first is the highest-ranked selected app. The second check
        // covers ids that have no matching app in the list.
        val selected = list.filter { selectedIds.contains(it.packageName) }
        if (selected.isEmpty()) return

        val first = selected.first()
        val waiting = selected.drop(1)

        trackCtaClick(first, selected)
        val cloneStartAt = System.currentTimeMillis()

        // 转换为 CloneResult 并判断是否已有克隆实例
        val cloneManager = DownloadedAppManager.getInstance(this)
        val existingClonePackages = mutableListOf<String>()
        val placeholderPackages = mutableListOf<String>()
        selected.forEach { app ->
            val record = app.toAppRecord(this)
            // An app with an existing entry goes to existingClonePackages; any other goes to
            // placeholderPackages. These feed trackPlaceholderResult.
            val existingClone = cloneManager.findAppInGroup(record.uid, record.packageName, false)
            if (existingClone != null) {
                existingClonePackages.add(app.packageName)
            } else {
                placeholderPackages.add(app.packageName)
            }
        }

        // 记录克隆来源，第一个为 one_tap_first
        val recordStore = ReferCache.getHelperInstance(this)
        // Refer is saved for each app in selection order: index 0 gets "one_tap_first", the rest
        // get "one_tap".
        selected.forEachIndexed { index, app ->
            recordStore.saveRefer(0, app.packageName, if (index == 0) "one_tap_first" else "one_tap")
        }

        // 广播通知处理克隆列表
        val intent = Intent("${packageName}.action.dlist").apply {
            // Only the first app's package is put in the broadcast; setPackage keeps it inside
            // this app.
            putExtra("type", AppListManager.TYPE_ONE_TAP)
            putExtra("pkg", first.packageName)
            setPackage(packageName)
        }
        sendBroadcast(intent)

        // 埋点：每个克隆的应用
        val isFirstClone = FirstLaunchStats.isFirstAdd(this)
        FirstLaunchStats.recordFirstAddStartTime(this)
        selected.forEachIndexed { index, app ->
            val cloneType = if (index == 0) "one_tap_first" else "one_tap"
            EventTracker.track("da_add_cloned_app") {
                mapOf(
                    "refer" to cloneType,
                    "add_refer" to cloneType,
                    "is_first" to if (isFirstClone) "yes" else "no",
                    "package_name" to app.packageName,
                    "clone_name" to app.appName,
                    "cloned_vercode" to PackageUtil.getVersionCode(this@OneTapCloneActivity, app.packageName),
                    "cloned_vername" to PackageUtil.getVersionName(this@OneTapCloneActivity, app.packageName),
                    "cloned_binary" to if (ApkFileUtil.isArm64App(this@OneTapCloneActivity, app.packageName)) "64" else "32"
                )
            }
        }

        trackPlaceholderResult(
            placeholders = waiting,
            cacheSuccessPackages = existingClonePackages,
            cacheFailedPackages = placeholderPackages,
            durationMs = System.currentTimeMillis() - cloneStartAt
        )

        // 上报克隆状态
        StatisticCounter.setLimit(8)
        StatisticCounter.setCurrentPackage(first.packageName)
        // The add_app event names only the first app, like the broadcast.
        AnalyticsTracker.trackEvent(this, "add_app", mapOf("package_name" to first.packageName, "add_space" to 0, "add_type" to 8))

        // 清除静态数据
        pendingList = null
        pageShowing = false

        finish()
    }

    override fun onClick(v: View) {
        // Clicks within the 1000 ms throttle window are dropped, so one tap cannot clone twice.
        if (CommonUtil.isThrottled(1000)) {
            return
        }
        when (v) {
            tvSkip -> {
                trackSkipClick()
                // Skipping clears pageShowing but leaves pendingList set.
                pageShowing = false
                finish()
            }
            tvClone -> {
                // Uses the list stored in onCreate, so selection checks match the displayed tiles.
                cloneSelected(oneTapCloneList)
            }
        }
    }
}
