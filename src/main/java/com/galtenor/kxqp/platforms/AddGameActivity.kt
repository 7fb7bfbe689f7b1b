/*
 * Lists apps that can be cloned, lets the user pick one, and hands the choice off to be added.
 * onCreate assigns the views, builds the adapter with its tap handler, starts the app-list load
 * and registers a refresh receiver. Each loaded list comes back through an
 * AddDataBuildUtil.preCache callback and is posted to the main thread. It is then filtered and
 * pushed into the adapter, and updateEmptyView switches between the list and the empty state. A
 * tap that passes the install and in-progress checks goes through the support dialog into
 * addClonedApp, which records stats on a worker thread, broadcasts the app info and closes the
 * screen.
 */
package com.galtenor.kxqp.platforms

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.ui.view.IndexView
import com.galtenor.kxqp.util.ApkFileUtil
import com.galtenor.kxqp.util.AddDataBuildUtil
import com.galtenor.kxqp.util.RecentAppTracker
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.BroadcastReceiverS
import com.galtenor.kxqp.util.CacheSupportHelper
import com.galtenor.kxqp.util.StatisticCounter
import com.galtenor.kxqp.util.PlusClickFlag
import com.galtenor.kxqp.util.CommonUtil
import app.bi.EventTracker
import com.galtenor.kxqp.util.FirstLaunchStats
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.AppReportUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.AsyncExecutor

import app.util.text.overrideTransitionCompat
import app.util.text.registerNotExportedReceiver

import adapter.AddGameAdapter


import app.applist.AppListManager

import com.galtenor.kxqp.util.ReferCache

import app.manager.AppInfo2 as AppInfo
import app.manager.ProgressDialogManager
import com.app.main.ToastUtil
import app.manager.PlatformBridge

import stat.StatReporter

class AddGameActivity : BaseActivity() {

    private lateinit var mContext: Context
    private lateinit var mRv: RecyclerView
    private lateinit var mAdapter: AddGameAdapter
    private lateinit var mViewNoApk: View
    private lateinit var mListLayout: View
    private lateinit var mIndexView: IndexView
    private var loadingDialog: Dialog? = null
    /**
     * Set to true only inside the support-dialog callback, just before addClonedApp. The tap
     * handler reads it to refuse a second clone; nothing in this class sets it back to false.
     */
    private var isCloning = false

    /**
     * Calls loadAppList only when the action equals the package-prefixed action registered in
     * registerUpdateReceiver. Any other action, or a null intent, is ignored.
     */
    private val updateReceiver = BroadcastReceiverS { _, context, intent ->
        if ("$packageName.add_game_update_view" == intent?.action) {
            loadAppList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_game_main)
        mContext = this

        // initViews must run first, because refreshList, refreshAppList and the index listener
        // read mRv, mIndexView and the empty-state views that it assigns.
        initViews()
        initData()
        registerUpdateReceiver()

        EventTracker.trackEvent("da_add_page")
        // 记录进入添加游戏的时间
        DataStore.addPageTime().set(System.currentTimeMillis())
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.add_game)

        findViewById<ImageView>(R.id.iv_back).apply {
            setImageResource(R.drawable.button_back)
            setOnClickListener { closeWithAnim() }
        }

        findViewById<TextView>(R.id.add_game_no_apk_text).setText(R.string.no_installed_app)
        mViewNoApk = findViewById(R.id.add_game_no_apk_layout)
        mListLayout = findViewById(R.id.add_game_list_layout)

        mRv = findViewById<RecyclerView>(R.id.add_game_rv).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        }

        val letterView: TextView? = findViewById(R.id.tv_letter)
        // The side letter bar shows the touched letter in the optional tv_letter overlay and hides
        // that overlay on release. A null overlay is skipped without error.
        mIndexView = findViewById<IndexView>(R.id.index_view).apply {
            setTextColor(ResourceUtil.getColor(mContext, R.color.text_color_white))
            setListener(object : IndexView.OnLetterChangeListener {
                override fun onTouchReleased() {
                    letterView?.visibility = View.GONE
                }

                override fun onLetterChanged(letter: String, position: Int) {
                    "onLetterChanged: s:$letter position:$position"

                    letterView?.let {
                        it.visibility = View.VISIBLE
                        it.text = letter
                    }

                    // Position 0 always jumps to the top without asking the adapter. Any other
                    // letter is looked up as a row index, and a negative result, meaning no row
                    // was found for it, leaves the scroll position unchanged.
                    if (position == 0) {
                        mRv.scrollToPosition(0)
                        return
                    }
                    val index = mAdapter.getLetterPosition(letter)
                    "onLetterChanged: index:$index"
                    if (index >= 0) {
                        // An offset of 0 pins the matching row to the top edge, whereas
                        // scrollToPosition would only bring it into view.
                        val layoutManager = mRv.layoutManager as LinearLayoutManager?
                        layoutManager?.scrollToPositionWithOffset(index, 0)
                    }
                }
            })
        }
    }

    private fun initData() {
        // Checks run in this order: the app must still be installed, then no clone may be in
        // progress. Only after both pass does it track the click and open the support dialog,
        // whose callback starts the clone.
        mAdapter = AddGameAdapter(mContext) { appInfo ->
            EventTracker.track(mContext, "click_add_clone_app", mapOf("package_name" to appInfo.packageName))
            if (!PackageUtil.isPackageInstalled(mContext, appInfo.packageName)) {
                ToastUtil.showToast(mContext, R.string.uninstall)
                return@AddGameAdapter
            }
            // Ignore further taps while a clone is in progress
            if (isCloning) {
                ToastUtil.showToast(mContext, R.string.toast_adv_animation)
                return@AddGameAdapter
            }

            EventTracker.trackEvent("da_click_add_cloned_app") {
                mapOf(
                    "package_name" to appInfo.packageName,
                    "clone_name" to appInfo.appName,
                    "is_popular" to if (mAdapter.isPopular(appInfo)) "yes" else "no",
                    "cloned_vercode" to PackageUtil.getVersionCode(mContext, appInfo.packageName),
                    "cloned_vername" to PackageUtil.getVersionName(mContext, appInfo.packageName),
                    "cloned_binary" to if (ApkFileUtil.isArm64App(mContext, appInfo.packageName)) "64" else "32"
                )
            }

            // The counter limit is chosen before cloning starts: 6 for an app the adapter reports
            // as popular, 3 otherwise.
            CacheSupportHelper.showNotSupportDialog(mContext, appInfo.packageName, {
                if (mAdapter.isPopular(appInfo)) {
                    StatisticCounter.setLimit(6)
                } else {
                    StatisticCounter.setLimit(3)
                }
                // The flag is set on the main thread before the worker starts, so a tap that
                // arrives while addClonedApp is running gets the toast instead of a second clone.
                isCloning = true
                addClonedApp(appInfo)
            })
        }

        // The progress dialog is created only when the cache is not ready, so loadingDialog stays
        // null if the cache is already built. refreshList is the only place that dismisses it.
        if (!AddDataBuildUtil.isCacheReady()) {
            loadingDialog = ProgressDialogManager.getInstance().showProgressTracked(mContext, mContext.getString(R.string.loading), false).also {
                CommonUtil.showDialog(it)
            }
        }

        // The result is posted to the main thread because refreshList touches views and the
        // adapter.
        AddDataBuildUtil.preCache(mContext, AddDataBuildUtil.AppListCallback { allAppInfoList ->
            AsyncExecutor.runOnMain { refreshList(allAppInfoList) }
        })
    }

    /**
     * Runs the same load as initData but routes the result to refreshAppList, which neither shows
     * nor dismisses the loading dialog. The update broadcast triggers it.
     */
    private fun loadAppList() {
        AddDataBuildUtil.preCache(mContext, AddDataBuildUtil.AppListCallback { allAppInfoList ->
            AsyncExecutor.runOnMain { refreshAppList(allAppInfoList) }
        })
    }

    private fun refreshList(allAppInfoList: List<AppInfo>) {
        CommonUtil.dismissDialog(loadingDialog)
        mAdapter.setData(filterInstalled(allAppInfoList))

        // The first result attaches the adapter. Later results call notifyDataSetChanged, so every
        // visible row is rebound.
        if (mRv.adapter == null) {
            mRv.adapter = mAdapter
        } else {
            mAdapter.notifyDataSetChanged()
        }

        updateEmptyView()
    }

    private fun refreshAppList(allAppInfoList: List<AppInfo>) {
        mAdapter.setData(filterInstalled(allAppInfoList))

        if (mRv.adapter == null) {
            mRv.adapter = mAdapter
        } else {
            mAdapter.notifyDataSetChanged()
        }

        updateEmptyView()
    }

    /**
     * Keeps each entry for which AppUtil.isExcludedPackage returns false and does no other check.
     * An empty input yields an empty list, which updateEmptyView turns into the no-app screen.
     */
    private fun filterInstalled(allAppInfoList: List<AppInfo>): List<AppInfo> {
        return allAppInfoList.filter { !AppUtil.isExcludedPackage(mContext, it.packageName) }
    }

    /**
     * An itemCount of 0 hides the list and the index bar and shows the no-app layout. Any count
     * above 0 does the reverse.
     */
    private fun updateEmptyView() {
        if (mAdapter.itemCount == 0) {
            mViewNoApk.visibility = View.VISIBLE
            mListLayout.visibility = View.GONE
            mIndexView.visibility = View.GONE
        } else {
            mViewNoApk.visibility = View.GONE
            mListLayout.visibility = View.VISIBLE
            mIndexView.visibility = View.VISIBLE
        }
    }

    private fun addClonedApp(appInfo: AppInfo) {
        // The whole body runs on AsyncExecutor's worker thread, so work that touches the UI, such
        // as closeWithAnim, is posted back with runOnMain.
        AsyncExecutor.execute {
            val appPkg = appInfo.packageName
            FirstLaunchStats.recordFirstAddStartTime(mContext)

            PlusClickFlag.setActive(false)
            PlusClickFlag.setActive(true)

            StatisticCounter.setCurrentPackage(appPkg)

            RecentAppTracker.add(appPkg)

            StatReporter.getInstance().newEvent()
                .setName("添加界面点击应用")
                .setId(113000)
                .setParams(AppReportUtil.buildAppReport(mContext, -1, appPkg))
                .build().send(mContext)

            EventTracker.trackEvent("da_add_cloned_app") {
                mapOf(
                    "refer" to "add_page",
                    "is_first" to if (FirstLaunchStats.isFirstAdd(mContext)) "yes" else "no",
                    "package_name" to appInfo.packageName,
                    "clone_name" to appInfo.appName,
                    "cloned_vercode" to PackageUtil.getVersionCode(mContext, appInfo.packageName),
                    "cloned_vername" to PackageUtil.getVersionName(mContext, appInfo.packageName),
                    "cloned_binary" to if (ApkFileUtil.isArm64App(mContext, appInfo.packageName)) "64" else "32"
                )
            }

            // Any exception in this block is printed and dropped. The steps after the failing call
            // are then skipped, which can include the close and the refer save.
            try {
                // Setting `package` to this app's own package limits delivery to receivers inside
                // this app. The type extra tells the receiver how to read app_info.
                val addIntent = Intent("${mContext.packageName}.action.dlist").apply {
                    putExtra("type", AppListManager.TYPE_APP_INFO)
                    putExtra("app_info", appInfo.withoutIcon())
                    `package` = packageName
                }
                sendBroadcast(addIntent)
                // The screen closes right after the broadcast is sent, without waiting for any
                // receiver. The remaining steps keep running on the worker thread.
                AsyncExecutor.runOnMain { closeWithAnim() }
                // Only for this one package, a connectivity-change broadcast is delivered through
                // the engine to that package alone.
                if ("com.tencent.mm" == appPkg) {
                    val connectivityIntent = Intent("android.net.conn.CONNECTIVITY_CHANGE")
                    PlatformBridge.getInstance().dispatchIntentDefault(connectivityIntent, listOf("com.tencent.mm"))
                }
                ReferCache.getHelperInstance(mContext).saveRefer(0, appPkg, "add_page")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * finish is called before the transition override, which passes 0 for the enter animation and
     * zoom_out for the exit animation.
     */
    private fun closeWithAnim() {
        finish()
        overrideTransitionCompat(0, R.anim.zoom_out)
    }

    /**
     * Because the receiver is not exported, only broadcasts from inside this app reach it. The
     * action string here must match the one checked in the receiver lambda.
     */
    private fun registerUpdateReceiver() {
        registerNotExportedReceiver(updateReceiver, IntentFilter().apply {
            addAction("${mContext.packageName}.add_game_update_view")
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered. Every Throwable is
        // swallowed here so that onDestroy still completes.
        try {
            unregisterReceiver(updateReceiver)
        } catch (ignore: Throwable) {
        }
    }

    companion object
}
