/*
 * Shows the private-space grid of app shortcuts, fills it from InitialData's list 1, and switches
 * between an empty placeholder and the grid. Broadcasts received by appReceiver trigger refreshes.
 * A main-looper handler runs two delayed jobs: toggling AliasComponent on or off (what 1) and
 * loading VmLoader once (what 2). The adapter reports delete mode through onDeleteStateChanged,
 * which also enables the back callback. onCreate must set packageName before
 * registerReceiverAndTitle and initUseAppGrid, and onDestroy unregisters what those two set up.
 */
package com.galtenor.kxqp.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.brasator.AliasComponent
import com.quareren.crashlog.AppListType
import com.quareren.crashlog.VmLoader
import com.game.core.ui.StatisticsBuilder
import com.quareren.ui.AppShortcutGridAdapter
import com.quareren.ui.BackPressListener
import com.quareren.ui.CompletionListener
import com.quareren.crashlog.ui.DeleteAwareScrollView
import com.quareren.crashlog.ui.IconDeleteState
import com.quareren.ui.ReorderGridView
import com.quareren.crashlog.ui.ShareTargetChecker
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.platforms.AddPrivGameActivity
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.AppUpdateUtil
import com.galtenor.kxqp.util.AssistantHelper
import com.galtenor.kxqp.util.LaunchAnimationDialog
import com.galtenor.kxqp.util.LogUtil

class PrivActivity : BaseFragmentActivity(), CompletionListener, BackPressListener {
    private lateinit var context: Context
    private lateinit var useAppGrid: ReorderGridView
    private lateinit var appAdapter: AppShortcutGridAdapter
    private lateinit var scrollView: DeleteAwareScrollView
    private lateinit var noAppView: View
    private lateinit var usedView: View
    private lateinit var packageName: String
    /**
     * Stops repeated onResume calls from queuing extra load messages. The handler clears it after
     * each attempt, whether the load succeeded or threw, so a later resume can retry.
     */
    private var ptLoadScheduled = false
    /**
     * The handler is bound to the main looper, so component toggles and VM init run on the UI
     * thread, after the 10 ms delays used when posting.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val packageManager = context.packageManager
                    // arg1 == 1 enables the alias component and any other value disables it.
                    // DONT_KILL_APP keeps the process running while the state changes.
                    if (msg.arg1 == 1) {
                        packageManager.setComponentEnabledSetting(
                            ComponentName(context, AliasComponent::class.java),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    } else {
                        packageManager.setComponentEnabledSetting(
                            ComponentName(context, AliasComponent::class.java),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                }
                2 -> {
                    try {
                        // Checked again here because another path may have loaded the VM between
                        // scheduling and running.
                        if (!VmLoader.isPtLoaded()) {
                            VmLoader.vmInit(context)
                        }
                    } catch (e: Exception) {
                        // Failures are only printed. The flag below is still cleared, so the next
                        // onResume schedules another attempt.
                        e.printStackTrace()
                    }
                    ptLoadScheduled = false
                }
            }
        }
    }

    /**
     * Starts disabled. onDeleteStateChanged turns it on only while deleting, so only then does
     * Back send the package-prefixed dele broadcast instead of the default back handling.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            LogUtil.b("PrivActivity", "mBackPressedCallback handleOnBackPressed: ")
            val intent = Intent("${getPackageName()}.action.dele")
            context.sendBroadcast(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ly_priv_activity)
        packageName = getPackageName()
        // These casts throw ClassCastException if the layout changes the view types.
        scrollView = findViewById<View>(R.id.priv_sv_container) as DeleteAwareScrollView
        noAppView = findViewById<View>(R.id.rl_priv_no_apps)
        noAppView.visibility = View.GONE
        (findViewById<View>(R.id.priv_iv_no_apps) as ImageView).setImageResource(R.drawable.illustration_blank)
        val mBut = findViewById<View>(R.id.priv_bt_no_apps_add) as Button
        mBut.setOnClickListener {
            val intent = Intent(context, AddPrivGameActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            this@PrivActivity.overridePendingTransition(R.anim.zoom_in, 0)
            StatisticsBuilder.create()
                .newBean()
                .withDescription("点击私密空间主界面'添加到私密空间'")
                .withPriKey1(97000)
                .withPriKey2(2)
                .withIntKey0()
                .uploadImmediately(context)
        }
        usedView = findViewById(R.id.priv_ly_useapp)
        (findViewById<View>(R.id.priv_iv_grid_banner) as ImageView).setBackgroundResource(R.drawable.illustration_sz)

        // Must run after packageName is assigned: the filter actions are built from it, and
        // reading the lateinit before then would throw.
        registerReceiverAndTitle()
        initUseAppGrid()
        // The callback is tied to this activity's lifecycle. onDestroy also removes it explicitly.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // preStartBit32Apk runs only when the permission check returns null.
        if (AssistantHelper.checkAssistantPermission(context, AssistantHelper.getRequiredPermissions(context), null) == null) {
            AssistantHelper.preStartBit32Apk(context)
        }
        if (!VmLoader.isPtLoaded() && !ptLoadScheduled) {
            ptLoadScheduled = true
            // Removing any pending load first keeps at most one queued. Because the handler is on
            // the main thread, the message runs only after onResume returns.
            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(2, 10)
        }
    }

    override fun onStop() {
        super.onStop()
        LaunchAnimationDialog.getInstance().dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both receivers are unregistered here: the adapter's own receiver and appReceiver from
        // registerReceiverAndTitle.
        unregisterReceiver(appAdapter.receiver)
        useAppGrid.adapter = null
        unregisterReceiver(appReceiver)
        backPressedCallback.remove()
    }

    override fun onComplete() {
        // Called through CompletionListener. The broadcast is limited to this package by
        // setPackage and tagged with action=deleteUseAPP.
        val intent = Intent("com.galtenor.kxqp.action.init.finish")
        intent.putExtra("action", "deleteUseAPP")
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    private val appReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            var type: Int
            // Only type equal to AppListType.typeTwo is handled; other types are ignored. It
            // reloads list 1, rechecks share targets, reattaches the adapter so the grid rebinds,
            // then refreshes the views.
            if (("$packageName.action.dlist") == action) {
                type = intent.getIntExtra("type", 0)
                if (type == AppListType.typeTwo) {
                    val list = InitialData.getInstance(this@PrivActivity.context).getAppList(1)
                    // An empty list skips the checker and disables the alias component directly.
                    if (list.size > 0) ShareTargetChecker.checkShareTargets(this@PrivActivity.context, list) { b: Boolean ->
                        postComponentEnabled(b)
                    }
                    else postComponentEnabled(false)
                    useAppGrid.adapter = appAdapter
                    refreshAppViews()
                }
            } else if (("$packageName.action.update.app_save_path") == action) {
                // The save-path update goes straight to the adapter without refreshing the views.
                AppUpdateUtil.updateSavePath(intent, appAdapter)
            } else if (("$packageName.action.update.app") == action) {
                useAppGrid.adapter = appAdapter
                refreshAppViews()
            }
        }
    }

    private fun registerReceiverAndTitle() {
        val filter = IntentFilter()
        filter.addAction("$packageName.action.dlist")
        filter.addAction("$packageName.action.update.app_save_path")
        filter.addAction("$packageName.action.update.app")
        registerReceiver(appReceiver, filter)
        (findViewById<View>(R.id.tv_title) as TextView).setText(R.string.priv_sz)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun initUseAppGrid() {
        useAppGrid = findViewById<View>(R.id.priv_gv_useapp) as ReorderGridView
        useAppGrid.requestFocus()
        // While icons are in delete mode, any ACTION_DOWN sends dele.app.icon and consumes the
        // event, so the grid never sees the touch. Otherwise false lets the grid handle it
        // normally.
        useAppGrid.setOnTouchListener { v: View?, event: MotionEvent ->
            if (IconDeleteState.isDeleting && event.action == MotionEvent.ACTION_DOWN) {
                val intent = Intent("dele.app.icon")
                context.sendBroadcast(intent)
                return@setOnTouchListener true
            }
            false
        }
        // Static read; the value is not used.
        AppShortcutGridAdapter.mInApk
        appAdapter = AppShortcutGridAdapter(context)
        appAdapter.isPrivate = true
        appAdapter.needAddPlus = true
        appAdapter.needRecommend = false

        // The same list 1 that refreshAppViews and appReceiver read. Its size decides whether
        // share targets are checked or the alias is disabled.
        val list = InitialData.getInstance(context).getAppList(1)
        if (list.size > 0) ShareTargetChecker.checkShareTargets(context, list) { b: Boolean -> postComponentEnabled(b) }
        else postComponentEnabled(false)

        appAdapter.setDataChangeListener(this)
        useAppGrid.adapter = appAdapter
        val view = findViewById<View>(R.id.priv_useapp_bottom_divider)
        // The divider is optional in the layout. It is shown only when the adapter reports at
        // least one item.
        if (view != null) {
            if (appAdapter.count > 0) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
        refreshAppViews()
    }

    private fun refreshAppViews() {
        // Loads list 1 into the adapter before the counts below are read, so they reflect the new
        // data.
        appAdapter.addList(InitialData.getInstance(context).getAppList(1))
        val view = findViewById<View>(R.id.priv_useapp_bottom_divider)
        if (view != null) {
            if (appAdapter.count > 0) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
        // The grid shows only with more than one adapter item. A count of 0 or 1 shows the
        // placeholder instead; for example, count 1 hides usedView.
        if (appAdapter.count > 1) {
            noAppView.visibility = View.GONE
            usedView.visibility = View.VISIBLE
        } else {
            noAppView.visibility = View.VISIBLE
            usedView.visibility = View.GONE
            // The adapter is told to leave delete mode only if it was in it.
            // onDeleteStateChanged(false) runs in every case, which disables the back callback.
            if (deleteState) {
                appAdapter.setIsDelete(false)
            }
            onDeleteStateChanged(false)
        }
    }

    private var deleteState = false
    /**
     * Keeps the grid, the scroll view and the back callback in step with one delete flag.
     */
    override fun onDeleteStateChanged(isDelete: Boolean) {
        deleteState = isDelete
        useAppGrid.setDeleState(isDelete)
        scrollView.setDeleteState(isDelete)
        backPressedCallback.isEnabled = deleteState
    }

    private fun postComponentEnabled(post: Boolean) {
        // Dropping the pending toggle means only the latest request applies. For example, true
        // then false within 10 ms results in only a disable.
        handler.removeMessages(MSG_SET_COMPONENT_ENABLE)
        val message = handler.obtainMessage(MSG_SET_COMPONENT_ENABLE)
        message.arg1 = if (post) 1 else 0
        handler.sendMessageDelayed(message, 10)
    }

    companion object {
        /**
         * Matches the literal 1 handled in handleMessage. The VM-load message 2 has no constant.
         */
        private const val MSG_SET_COMPONENT_ENABLE = 1
    }
}
