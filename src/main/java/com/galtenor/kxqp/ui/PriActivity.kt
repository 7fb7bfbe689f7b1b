/*
 * Shows the apps kept in the private space as a grid and keeps that grid current. onCreate finds
 * the views, registers a receiver for two package-scoped actions, builds the adapter and loads the
 * list. The receiver then either reloads the list or passes a save-path intent to
 * AppSavePathManager with the adapter. A shared fallback flag in DataStore is cleared by a grid
 * touch-down, by an empty list and by the back callback, and its listener enables that callback
 * only while the flag is true. onResume queues a short delayed VM initialisation, and checkPending
 * keeps it from being queued twice.
 */
package com.galtenor.kxqp.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.bi.EventTracker
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import com.tellatia.l6v.dragsort.AnimatedScrollView
import com.app.ui.dragsort.DragSortRecyclerView
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.platforms.AddPriGameActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.AppAnimationDialog
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.BroadcastReceiverS
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.AssistantPermissionHelper
import app.downloaded.AppListManager as AppDataStore
import app.util.text.registerNotExportedReceiver
import app.util.text.startActivityWithAnim

class PriActivity : BaseFragmentActivity() {
    private lateinit var context: Context
    private lateinit var packageName: String
    private lateinit var svContainer: AnimatedScrollView
    private lateinit var viewUsed: View
    private lateinit var viewNoApp: View
    private lateinit var gvUseApp: DragSortRecyclerView
    private lateinit var appAdapter: ShortcutGridAdapter
    /**
     * Set when onResume queues the VM init message and reset by mainHandler once the attempt has
     * run, so repeated resumes cannot stack attempts.
     */
    private var checkPending = false

    /**
     * Constructed disabled, so back behaves normally until privacyListener sees the fallback flag
     * become true.
     */
    private val backCallback: OnBackPressedCallback = BackCallback()
    private val privacyListener: (Boolean) -> Unit = {
        backCallback.isEnabled = it
    }

    /**
     * Only message 1, sent from onResume, is handled. The VM state is checked again because it may
     * have been set up after the message was queued. Exceptions are printed and swallowed, and
     * checkPending is reset either way so a later resume can retry.
     */
    private val mainHandler: Handler = LambdaHandler { msg ->
        if (msg.what != 1) {
            return@LambdaHandler
        }
        try {
            if (!InitHelper.isVmInited()) {
                InitHelper.vmInit(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        checkPending = false
    }

    /**
     * Action strings are built from packageName exactly as in setupViews, so only those two
     * actions reach the switch. A null intent is ignored.
     */
    private val useAppReceiver: BroadcastReceiver = BroadcastReceiverS { _, context, intent ->
        if (intent != null) {
            when (intent.action) {
                "$packageName.action.update.app_save_path" -> AppSavePathManager.handleSavePathIntent(intent, appAdapter)
                "$packageName.action.update.app" -> refreshAppList()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initGridView() {
        gvUseApp = findViewById(R.id.priv_gv_useapp)
        gvUseApp.setOnTouchListener { v, event ->
            // A touch-down while the flag is set only clears the flag and is consumed
            if (event.action == MotionEvent.ACTION_DOWN) {
                val fallback = DataStore.getFallbackFlag()
                if (fallback.get()) {
                    fallback.set(false)
                    return@setOnTouchListener true
                }
            }
            false
        }
        // editMode is the adapter's private-zone flag (a tap launches into the private zone); it is
        // set before the adapter is attached to the grid or given apps.
        appAdapter = ShortcutGridAdapter(context).apply { editMode = true }
        appAdapter.editMode = true
        appAdapter.setShowAddButton(false)
        gvUseApp.setAdapter(appAdapter)
        // The new adapter holds no loaded list yet; refreshAppList sets the divider again once the
        // list is in.
        findViewById<View>(R.id.priv_useapp_bottom_divider)?.let {
            if (appAdapter.appList.size > 0) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        refreshAppList()
    }

    private fun refreshAppList() {
        // Argument 1 selects the list shown here. notifyDataSetChanged follows onAppsLoaded so the
        // grid redraws with the new entries. For example, three apps show the divider and the
        // grid, while zero apps hide both, show the empty view and clear the flag.
        val list = AppDataStore.getInstance(context).getMDownloadedAppList(1)
        appAdapter.onAppsLoaded(list)
        appAdapter.notifyDataSetChanged()
        findViewById<View>(R.id.priv_useapp_bottom_divider)?.let {
            if (appAdapter.appList.size > 0) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        // The grid is shown once the space holds an app. With none, the empty view is shown and
        // the fallback flag is cleared.
        if (appAdapter.appList.size > 0) {
            viewNoApp.visibility = View.GONE
            viewUsed.visibility = View.VISIBLE
        } else {
            viewNoApp.visibility = View.VISIBLE
            viewUsed.visibility = View.GONE
            DataStore.getFallbackFlag().set(false)
        }
    }

    private fun setupViews() {
        val filter = IntentFilter().apply {
            addAction("$packageName.action.update.app_save_path")
            addAction("$packageName.action.update.app")
        }
        // Unregistered in onDestroy; the receiver uses appAdapter, which initGridView creates
        // later in the same onCreate.
        registerNotExportedReceiver(useAppReceiver, filter)

        val title = findViewById<TextView>(R.id.tv_title)
        title.setText(R.string.priv_sz)

        val back = findViewById<View>(R.id.iv_back)
        back.setOnClickListener {
            finish()
        }
    }

    private fun onAddClick(view: View) {
        val intent = Intent(context, AddPriGameActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Opens the add screen with the zoom_in enter animation and no exit animation.
        context.startActivityWithAnim(intent, R.anim.zoom_in, 0)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Order matters: the layout must be set before any findViewById, and packageName must be set
     * before setupViews builds the action strings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ly_priv_activity)
        packageName = getPackageName()
        svContainer = findViewById(R.id.priv_sv_container)
        viewNoApp = findViewById(R.id.rl_priv_no_apps)
        viewNoApp.visibility = View.GONE
        findViewById<ImageView>(R.id.priv_iv_no_apps).setImageResource(R.drawable.illustration_blank)
        findViewById<Button>(R.id.priv_bt_no_apps_add).setOnClickListener {
            onAddClick(it)
        }
        viewUsed = findViewById(R.id.priv_ly_useapp)
        findViewById<ImageView>(R.id.priv_iv_grid_banner).setBackgroundResource(R.drawable.illustration_sz)

        setupViews()
        initGridView()
        EventTracker.track("da_login_private_zone")
        // Tied to this activity's lifecycle; the flag listener added next is removed by hand in
        // onDestroy.
        onBackPressedDispatcher.addCallback(this, backCallback)
        DataStore.getFallbackFlag().addListener(privacyListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter, the receiver and the flag listener registered during onCreate.
        appAdapter.unregister()
        unregisterReceiver(useAppReceiver)
        DataStore.getFallbackFlag().removeListener(privacyListener)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The 32-bit helper is pre-started only when it already holds every permission it needs.
        AssistantPermissionHelper.getNoPermissionList(context, AssistantPermissionHelper.getDefaultPermissions(context), null)?.let { } ?: AssistantPermissionHelper.startPreStartRequest(context)
        if (!InitHelper.isVmInited() && !checkPending) {
            checkPending = true
            // Any queued message 1 is dropped first, so only one delayed init, 10 ms out, is
            // pending.
            mainHandler.removeMessages(1)
            mainHandler.sendEmptyMessageDelayed(1, 10L)
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the shared animation dialog whenever the screen leaves view.
        AppAnimationDialog.getInstance().disMissDialog()
    }

    /**
     * While enabled, a back press only clears the fallback flag and the activity stays open.
     */
    private class BackCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            DataStore.getFallbackFlag().set(false)
        }
    }

    companion object {
    }
}
