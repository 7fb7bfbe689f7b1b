/*
 * Hosts the main screen: onCreate installs a single MainFragment, then in a coroutine scope
 * schedules a cache restore check, checks device info, writes first-start markers to the
 * "extractInfo" prefs and records statistics for opening the page. A main-looper handler links
 * checkAndStart and onResume: message 1 re-runs checkAndStart every 500 ms until InitHelper
 * reports the VM as inited, and message 2 runs the VM init on an IO thread, with hasPendingCheck
 * keeping at most one queued. Back presses first leave the DataStore delete state before normal
 * back handling. onDestroy may end the core process and this process, depending on the patch
 * version.
 */
package com.app.ui.dragsort

import app.bi.EventTracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import androidx.activity.OnBackPressedCallback
import app.applist.ShortcutHelper
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PrConfig.PrResult
import com.galtenor.kxqp.permission.PermissionRequester
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.phone.PermissionDialogManager
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AppStartupInitializer
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.CacheSupportHelper
import com.galtenor.kxqp.util.FakeDeviceInfoManager
import com.galtenor.kxqp.util.MicroGInstaller
import com.galtenor.kxqp.util.NotificationPermissionUtil
import com.galtenor.kxqp.util.RunOnceFlag
import com.galtenor.kxqp.util.AsyncExecutor
import app.util.text.launchInScope
import app.prefs.SpManager
import app.manager.ToastHelper
import app.version.VersionStore
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : BaseFragmentActivity() {

    companion object {
        @JvmField
        var firstStart = false

        /**
         * Starts true and is set true again each time back passes through to the dispatcher's
         * default handling.
         */
        val skipBackPressed = AtomicBoolean(true)

        /** Raised for the first home of each launch; read and cleared by the home fragment. */
        val needShowSplash = AtomicBoolean(true)

        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /** 跳转启动 */
        fun start(context: Context) {
            context.startActivity(newIntent(context))
        }
    }

    /**
     * Created once by getMainFragment and reused, so onWindowFocusChanged reaches the same
     * instance that onCreate put into the container.
     */
    private var mainFragment: MainFragment? = null

    /** 当前 Activity 上下文 */
    private lateinit var appContext: Context

    /** 是否已排队 VM 初始化检查 */
    private var hasPendingCheck: Boolean = false

    /** Handler 消息处理：1 重试检查，2 补齐 VM 初始化 */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> checkAndStart()
                2 -> {
                    // Message 2 runs the VM init off the main thread, and hasPendingCheck is
                    // cleared only after it finishes, so a later onResume can queue another
                    // attempt if the VM is still not inited.
                    AsyncExecutor.executeIo {
                        if (!InitHelper.isVmInited()) {
                            InitHelper.vmInit(appContext)
                        }
                        hasPendingCheck = false
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before any handler message or coroutine step runs, because they all read
        // appContext.
        appContext = this
        // DataStore has to be ready before getMainFragment runs, since ensureDefaults reads and
        // writes it.
        DataStore.init(this)
        val sp = SpManager.openSharedPrefs(appContext, "extractInfo")
        // A missing key counts as a first start because the default is true.
        firstStart = sp.getBoolean("gameCenterFirstStart", true)

        setContentView(R.layout.ly_mainactivity)
        // getMainFragment also runs ensureDefaults, which sets the flags SplashActivity reads to
        // send later launches straight here.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainactivity, getMainFragment())
            .commit()

        launchInScope {
            CacheSupportHelper.scheduleRestoreCheck(appContext)

            // If the VM is not inited yet, this posts message 1 and starts the 500 ms retry loop.
            checkAndStart()

            // 初始化标记
            if (firstStart) {
                // This runs only on a first start, so firstStartTime keeps the time of the first
                // launch.
                sp.edit().putBoolean("gameCenterFirstStart", false)
                    .putLong("firstStartTime", System.currentTimeMillis())
                    .putBoolean("gameCenterMoveOldDir", false)
                    .putBoolean("gameCenterCfg", false)
                    .apply()
            }

            StatisticsBuilder.getInstance().builder().setIntKey0()
                .setDescription("打开主页面")
                .setPriKey1(115000)
                .build(this@MainActivity.appContext)
            AnalyticsTracker.trackEvent(
                this@MainActivity.appContext,
                "enter_main_page"
            )
            EventTracker.track("da_main_page")
            taskQueue.runOnce { showNotice(this@MainActivity) }
        }
        // Passing this as the lifecycle owner makes the callback active only while the activity is
        // started.
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // While the delete state is on, back only turns it off and the activity stays open.
            val isDeleteState = DataStore.deleteState().current()
            if (isDeleteState) {
                DataStore.deleteState().update(false)
            } else {
                skipBackPressed.set(true)
                // Disabling the callback lets onBackPressed skip it and reach the next handler or
                // the default finish; without this step the call would come straight back here.
                // Re-enabling it afterwards means the next back press is intercepted again.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the patch version is non-zero, the core process is killed if its pid is positive,
        // then this process; the handler cleanup comes after these calls.
        if (VersionStore.getPatchCompVersion(appContext) != 0) {
            val procId = ShortcutHelper.getInstance().corePid
            if (procId > 0) {
                android.os.Process.killProcess(procId)
            }
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        // Drops any pending retry (1) or init (2) message so neither runs after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // Any exception thrown while dispatching is printed, and the event is reported as
            // consumed by returning true.
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        NotificationPermissionUtil.requestNotificationPermission(appContext) {
            requestPermission()
        }

        // The flag plus removeMessages keep at most one message 2 queued, and it is sent 10 ms
        // later. Example: three quick resumes before the IO init ends queue a single init.
        if (!InitHelper.isVmInited() && !hasPendingCheck) {
            hasPendingCheck = true
            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(2, 10)
        }
        AppStartupInitializer.startServices(this)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Locks on the activity instance, so two callers cannot both create a fragment.
     */
    @Synchronized
    private fun getMainFragment(): MainFragment {
        // This runs on every call, including each focus change, but it writes only while
        // mainEntered is still false.
        ensureDefaults()
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        return mainFragment!!
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on both gaining and losing focus.
        getMainFragment().playNewAppAnimation()
    }

    /** VM 已初始化时检查设备信息，否则 500ms 后重试。 */
    private fun checkAndStart() {
        // Exceptions are swallowed; if the check throws, no retry is queued.
        try {
            if (InitHelper.isVmInited()) {
                FakeDeviceInfoManager.checkFakeDeviceInfo(appContext, 0)
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(1), 500)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Property initializers run at construction, so taskQueue and backCallback already exist when
     * onCreate uses them, even though they are declared later.
     */
    private val taskQueue = RunOnceFlag()

    // ---------- 权限与默认设置 ----------

    private fun requestPermission() {
        PermissionRequester.requestPermission(appContext) { onPermissionResult(it) }
    }

    private fun onPermissionResult(result: PrResult) {
        // A result that is neither granted nor cancelled or refused falls through with no toast,
        // statistic or status update.
        when {
            result.isGrant -> {
                //授权成功
                StatisticsBuilder.getInstance().builder().setIntKey0()
                    .setDescription("主界面权限允许")
                    .setPriKey1(100000)
                    .setPriKey2(1)
                    .buildImmediate(appContext)
                PermissionDialogManager.updateNotificationStatus(true)
            }

            result.isCancelledOrRefused -> {
                ToastHelper.showToastResId(
                    appContext,
                    R.string.permission_string
                )
                //权限取消、拒绝
                StatisticsBuilder.getInstance().builder().setIntKey0()
                    .setDescription("主界面权限拒绝")
                    .setPriKey1(100000)
                    .setPriKey2(2)
                    .buildImmediate(appContext)
                PermissionDialogManager.updateNotificationStatus(false)
            }
        }
    }

    private fun ensureDefaults() {
        // Sets both flags together the first time only; later calls find mainEntered true and skip
        // the writes.
        if (!DataStore.mainEntered().get()) {
            DataStore.mainEntered().put(true)
            DataStore.firstInitDone().put(true)
        }
    }

    private fun showNotice(activity: MainActivity) {
        MicroGInstaller.addMicroG(
            activity.appContext,
            0,
            "",
            1
        )
    }

}
