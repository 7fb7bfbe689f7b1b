/*
 * Shows the installed apps that can still be added to the private zone and adds a tapped one in
 * the background. onCreate sets up the views, loads the list through AddDataBuildUtil and
 * registers a receiver whose broadcast triggers a reload; every load passes through filterApps and
 * updateVisibility. A tap goes through onClick's checks into addApp, which shows an illustration
 * dialog and does the copy and add on an IO thread while holding a wake lock. When that work ends
 * it posts message 1 to the handler, which reloads the list, dismisses the dialog and, on success,
 * sends an update broadcast.
 */
package com.galtenor.kxqp.platforms

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.AddGameAdapter as AppListAdapter
import app.applist.AppLauncher
import app.applist.AppListManager
import app.applist.ShortcutHelper
import app.bi.EventTracker
import app.manager.AddGameIllustrationDialog
import app.manager.AppInfo2
import app.manager.PlatformBridge
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.util.text.overrideTransitionCompat
import app.util.text.registerNotExportedReceiver
import app.util.text.runIgnoringExceptions
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.ui.view.IndexView
import com.galtenor.kxqp.util.ApkFileUtil
import com.galtenor.kxqp.util.AddDataBuildUtil
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.BroadcastReceiverS
import com.galtenor.kxqp.util.CacheSupportHelper
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ApkPathUtil
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.PackageFilterUtil
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatisticCounter
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.AnalyticsTracker
import com.tellatia.l6v.dragsort.Bit32InstallHelper
import com.tellatia.l6v.dragsort.ShortcutGridAdapter

class AddPriGameActivity : BaseActivity() {

    private lateinit var adapter: AppListAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var noApkView: View
    private lateinit var listLayout: View
    private lateinit var indexView: IndexView
    /**
     * Non-null only when a load started before the cache was ready; showAppList dismisses it once
     * the list arrives.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Wake lock held by the newest addApp run; a new run releases whatever is still stored here
     * before taking its own.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Replaced on each addApp; the handler dismisses the latest one, so it must be assigned before
     * message 1 can arrive.
     */
    private lateinit var animView: AddGameIllustrationDialog
    private lateinit var context: Context
    private lateinit var viewModel: AppListManager

    /**
     * Static accessors that let LetterListener reach the private adapter and list, both of which
     * exist only after onCreate has run initViews and loadAppList.
     */
    companion object {
        fun getAdapter(app: AddPriGameActivity): AppListAdapter = app.adapter
        fun getRecyclerView(app: AddPriGameActivity): RecyclerView = app.recyclerView
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_game_main)
        context = this
        // The manager is initialized before loading because filterApps queries its list of already
        // added apps.
        viewModel = AppListManager.getInstance()
        viewModel.init(context)
        initViews()
        loadAppList()
        // The receiver is registered after loadAppList has created the adapter, since a reload
        // writes into it.
        registerUpdateReceiver()
        EventTracker.logEvent("da_login_add_to_private_zone")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Wrapped in runCatching so a failed unregister does not crash teardown.
        runCatching { unregisterReceiver(receiver) }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 关闭界面并播放缩小动画
     */
    private fun exitWithZoomOut() {
        finish()
        overrideTransitionCompat(0, R.anim.zoom_out)
    }

    // ========== 初始化 ==========

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.priv_add_to_sz)

        findViewById<ImageView>(R.id.iv_back).apply {
            setImageResource(R.drawable.button_back)
            setOnClickListener { exitWithZoomOut() }
        }

        findViewById<TextView>(R.id.add_game_no_apk_text).setText(R.string.no_installed_app)
        noApkView = findViewById(R.id.add_game_no_apk_layout)
        listLayout = findViewById(R.id.add_game_list_layout)

        recyclerView = findViewById<RecyclerView>(R.id.add_game_rv).apply {
            layoutManager = LinearLayoutManager(this@AddPriGameActivity.context, RecyclerView.VERTICAL, false)
        }

        indexView = findViewById(R.id.index_view)

        // May be null; LetterListener null-checks it before showing the letter bubble.
        val textView: TextView? = findViewById(R.id.tv_letter)


        indexView.apply {
            setTextColor(ResourceUtil.getColor(this@AddPriGameActivity.context, R.color.text_color_white))
            setListener(LetterListener(textView, this@AddPriGameActivity))
        }
    }


    // ========== 数据加载 ==========

    private val updateAction: String get() = "${context.packageName}.add_game_update_view"

    private fun onClick(appInfo: AppInfo2) {

        // Rapid repeat taps are dropped so one app is not submitted twice.
        if (CommonUtil.isThrottled()) return

        //是否已安装
        if (!PackageUtil.hasLaunchIntent(context, appInfo.packageName)) {
            ToastHelper.showToastResId(context, R.string.uninstall)
            return
        }

        EventTracker.trackEventWith("da_add_cloned_app") {
            mapOf(
                "refer" to "private_zone",
                "package_name" to appInfo.packageName,
                "clone_name" to appInfo.appName,
                "cloned_vercode" to PackageUtil.getVersionCode(context, appInfo.packageName),
                "cloned_vername" to PackageUtil.getVersionName(context, appInfo.packageName),
                "cloned_binary" to if (ApkFileUtil.hasArm64Lib(context, appInfo.packageName)) "64" else "32"
            )
        }
        Bit32InstallHelper.trackingCode = 4
        // addApp runs only from inside this callback chain, once the support-dialog step and
        // checkCanStart both hand control on.
        CacheSupportHelper.showNotSupportDialog(context, appInfo.packageName, {
             Bit32InstallHelper.getInstance().checkCanStart(context, appInfo.toAppRecord(context)) {
                 addApp(appInfo)
             }
        })
    }

    private fun loadAppList() {
        adapter = AppListAdapter(context) { it: AppInfo2 ->
            onClick(it)
        }

        // The progress dialog is shown only while the cache still has to be built; otherwise
        // loadingDialog stays null.
        if (!AddDataBuildUtil.isCacheReady()) {
            loadingDialog = ProgressDialogManager.getInstance().showProgressTracked(context, getString(R.string.loading), false)
            CommonUtil.showDialog(loadingDialog)
        }

        // The callback switches to the main thread before touching views, since showAppList
        // updates the adapter and the visibility of several views.
        AddDataBuildUtil.preCache(context, AddDataBuildUtil.AppListCallback { appList ->
            AsyncExecutor.runOnMain { showAppList(appList) }
        })
    }

    private fun showAppList(allAppInfoList: List<AppInfo2>) {

        CommonUtil.dismissDialog(loadingDialog)

        adapter.setData(filterApps(allAppInfoList))
        recyclerView.apply {
            // The first load attaches the adapter to the list; later loads only notify it of the
            // new data.
            if (this.adapter == null) {
                this.adapter = this@AddPriGameActivity.adapter
            } else {
                this@AddPriGameActivity.adapter.notifyDataSetChanged()
            }
        }
        updateVisibility()
    }

    private fun filterApps(allAppInfoList: List<AppInfo2>): List<AppInfo2> {
        // Apps already in the manager's list are excluded; for example, with A, B and C installed
        // and B already added, the list shows A and C.
        val existingApps = viewModel.getAllApps(false)
        val hideObb = ObbUtil.isObbEnabled(context)

        // Hidden packages are always removed, OBB packages only while the OBB setting is on.
        return allAppInfoList
            .filterNot { PackageFilterUtil.isHiddenPackage(context, it.packageName) }
            .filterNot { hideObb && ObbUtil.isObbPackage(context, it.packageName) }
            .filter { appInfo -> existingApps!!.none { it.packageName == appInfo.packageName } }
    }

    private fun updateVisibility() {
        // An empty result shows the no-app message and hides both the list and the letter index.
        if (adapter.itemCount == 0) {
            noApkView.visibility = View.VISIBLE
            listLayout.visibility = View.GONE
            indexView.visibility = View.GONE
        } else {
            noApkView.visibility = View.GONE
            listLayout.visibility = View.VISIBLE
            indexView.visibility = View.VISIBLE
        }
    }

    // ========== 添加应用 ==========

    @SuppressLint("InvalidWakeLockTag")
    private fun addApp(appInfo: AppInfo2) {
        val packageName = appInfo.packageName
        // Slot value passed to the launcher, analytics and shortcut calls below.
        val space = 0


        // The illustration is shown on the calling thread before the background work starts and
        // stays until the handler dismisses it.
        animView = AddGameIllustrationDialog().apply {
            show(context,packageName)
        }


        AsyncExecutor.executeIo {
            var lock: PowerManager.WakeLock? = null
            try {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // A lock left by an earlier run is released first, so the field never holds more
                // than the current run's lock.
                wakeLock?.let { runIgnoringExceptions { it.release() }; wakeLock = null }

                // Bright-screen lock keeps the display on during the copy and add; acquire
                // failures are ignored and the work continues.
                lock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            or PowerManager.ON_AFTER_RELEASE,
                    "AddPriGameActivity"
                ).apply { runIgnoringExceptions { acquire() } }
                wakeLock = lock

                // The save path is computed once and reused for both the launcher call and the
                // local record.
                val gamePath = ApkPathUtil.getSavePath(context, packageName)

                val copySuccess = ApkPathUtil.copyApp(context, packageName)
                "addApp copy success = $copySuccess"
                StatisticCounter.setLimit(4)
                StatisticCounter.setCurrentPackage(packageName)
                AnalyticsTracker.trackEvent(context, "add_app" , mapOf("package_name" to packageName, "add_space" to space ,"add_type" to 3))
                var ret = AppLauncher.getInstance().addApp(context, space, packageName,
                    gamePath, true, true, true, true)

                "addApp: ret = $ret"
                // An existing entry of this package with the given type is removed before the new
                // record is written, so the list file does not keep both.
                if (viewModel.existsInAppListOfType(packageName, 5, 0)) {
                    viewModel.removeFromAppList(packageName, false)
                }

                viewModel.addToAppListFile2(appInfo.toLocalApkRecord(gamePath), false)

                // Default share and game shortcuts are added only when the launcher reported
                // success.
                if (ret) {
                    ShortcutHelper.getInstance().addShareAppsDefault(context, 0, packageName)
                    ShortcutHelper.getInstance().addGoogleGamesForSlot(context, 0)
                }

                // Any pending message 1 is dropped so only the latest result reaches the handler;
                // arg1 carries 1 for success and 0 for failure.
                handler.run { removeMessages(1); sendMessage(obtainMessage(1).apply { arg1 = if (ret) 1 else 0 }) }

                // After a successful add of this one package, a connectivity-change intent is
                // dispatched to it through PlatformBridge.
                if (ret && "com.tencent.mm" == packageName) {
                    PlatformBridge.getInstance().dispatchIntentDefault(
                        Intent("android.net.conn.CONNECTIVITY_CHANGE"),
                        listOf("com.tencent.mm")
                    )
                }

                // Recommended packages trigger a broadcast on the refresh-recommend action,
                // limited to this app's own package.
                if (ShortcutGridAdapter.isRecommended(packageName)) {
                    val action = "${context.packageName}.action.refresh.recommend"
                    val intent = Intent(action)
                    intent.setPackage(context.packageName)
                    context.sendBroadcast(intent)
                }

                lock?.let {
                    runIgnoringExceptions { it.release() }
                    wakeLock = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                lock?.let {
                    runIgnoringExceptions { it.release() }
                    // The field is cleared only if it still holds this run's lock, so a lock taken
                    // by a newer run is not lost.
                    if (wakeLock === it) wakeLock = null
                }
                // On failure the message keeps arg1 at 0, so after 500 ms the list reloads and the
                // dialog is dismissed but no update broadcast is sent.
                handler.run { removeMessages(1); sendMessageDelayed(obtainMessage(1), 500) }
            }
        }
    }

    // ========== 广播 ==========

    private val receiver = BroadcastReceiverS { _, _, intent ->
        if ("$packageName.add_game_update_view" == intent?.action) reloadAppList()
    }

    private fun registerUpdateReceiver() {
        // Uses the same action string the receiver checks, both built from this app's package
        // name.
        val intentFilter = IntentFilter().apply { addAction(updateAction) }
        registerNotExportedReceiver(receiver, intentFilter)
    }

    /**
     * Same update path as showAppList but without touching a loading dialog; called by the
     * receiver and the handler.
     */
    private fun reloadAppList() {
        AddDataBuildUtil.preCache(context, AddDataBuildUtil.AppListCallback { allAppInfoList ->
            AsyncExecutor.runOnMain {
                adapter.setData(filterApps(allAppInfoList))
                recyclerView.apply {
                    if (this.adapter == null) {
                        this.adapter = this@AddPriGameActivity.adapter
                    } else {
                        this@AddPriGameActivity.adapter.notifyDataSetChanged()
                    }
                }
                updateVisibility()
            }
        })
    }

    // ========== Handler ==========

    private val handler = LambdaHandler { msg ->
        if (msg.what == 1) {
            // Reloading runs filterApps again, so a newly added app drops out of the list.
            reloadAppList()
            animView.requestDismiss()
            if (msg.arg1 == 1) {
                // Only a successful add, with arg1 set to 1, sends the update broadcast.
                AppSavePathManager.sendUpdateBroadcast(context, 0)
            }
        }
    }
}
