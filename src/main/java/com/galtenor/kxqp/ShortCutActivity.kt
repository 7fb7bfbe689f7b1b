/*
 * Launches a cloned app from a shortcut. It reads the "gamelib" and "user" extras, looks up the
 * matching downloaded app, and then launches it, shows a VIP popup, or shows a toast and finishes.
 * onCreate and onNewIntent both go through readAppInfo and then launchApp. The main-thread handler
 * and onStop finish the activity one second after it leaves the foreground. The popup's dismiss
 * listener and VipPopupListener share a BooleanRef, so a cancel event is sent only when the popup
 * closes without its button being pressed.
 */
package com.galtenor.kxqp

import app.bi.EventTracker as BiReport
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.manager.AppInfo
import app.manager.ToastHelper
import app.meldara.VipPrefs
import app.util.text.dismissDialogSafely
import app.util.text.centerDialogFullWidth
import com.tellatia.l6v.dragsort.CustomDialog
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.NewPayActivity
import com.galtenor.kxqp.util.AutoStartLauncher as AppLauncher
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.util.AppAnimationDialog
import com.galtenor.kxqp.util.AppStartupInitializer
import kotlin.jvm.internal.Ref
import app.downloaded.AppListManager

class ShortCutActivity : Activity() {

    companion object

    private lateinit var mContext: Context

    /**
     * Message 1 only dismisses a running animation dialog. Message 2 also finishes the activity,
     * and it is the only message this class posts.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            "handleMessage  msg = ${msg.what}"
            when (msg.what) {
                1 -> trimCache()
                2 -> {
                    trimCache()
                    closeActivity()
                }
            }
        }
    }

    /**
     * Set to false on the first launch and never reset here. A later onNewIntent on the same
     * instance therefore launches nothing. The missing-app and VIP branches return before this
     * flag is checked, so they never consume it.
     */
    private var canStart = true

    private var dialog: android.app.Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        DataStore.initialize(this)
        AppStartupInitializer.initAfterLaunch(this)
        mContext = this
        // Sent only once per creation, because onNewIntent skips it.
        StatisticsBuilder.getInstance().builder().setPriKey1(1000).setPriKey2(3).setIntKey0().buildImmediate(mContext)
        launchApp(readAppInfo())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed finish so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        launchApp(readAppInfo())
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Finish shortly after the activity leaves the foreground
        handler.removeMessages(2)
        // Because the old message is removed first, only one finish is ever pending. A stop at 0 s
        // and another at 0.5 s give a single finish at 1.5 s.
        handler.sendEmptyMessageDelayed(2, 1000)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun launchApp(appInfo: AppInfo?) {
        "toStart: appInfo = $appInfo"
        // Null when no downloaded entry matches the requested package for that user, such as after
        // the app was removed.
        if (appInfo == null) {
            ToastHelper.showToastResId(this, R.string.already_removed)
            closeActivity()
            return
        }
        // uid 0 launches without a VIP check. Any other uid needs VIP status, or the popup is
        // shown instead.
        if (appInfo.uid != 0 && !VipPrefs.isVip(mContext)) {
            showVipPopup(appInfo)
            return
        }
        if (!canStart) return
        canStart = false
        AppLauncher.launchShortcut(mContext, appInfo)
    }

    private fun trimCache() {
        if (AppAnimationDialog.getInstance().isRunning()) {
            AppAnimationDialog.getInstance().disMissDialog()
        }
    }

    private fun readAppInfo(): AppInfo? {
        val gamelib = intent.getStringExtra("gamelib")
        // If the extra is absent, the user defaults to 0.
        val user = intent.getIntExtra("user", 0)
        return AppListManager.getInstance(mContext).getMDownloadedAppList(-1, user)
            .firstOrNull { it.packageName == gamelib }
    }

    private fun showVipPopup(appInfo: AppInfo?) {
        // The dismiss listener reads this flag after VipPopupListener.onPositive has set it.
        val clicked = Ref.BooleanRef()
        // A dialog stored by an earlier call is reused instead of being built again.
        var popup = dialog
        if (popup == null) {
            popup = CustomDialog.createDialog(mContext, CustomDialog.Builder()
                .setMessage(mContext.getString(R.string.free_timeout_dialog))
                .setHideLeftButton(true)
                .setRightText(mContext.getString(R.string.ok))
                .setActionListener(VipPopupListener(clicked, this, appInfo)))
        }
        // If the popup is already showing, nothing happens. This keeps repeated intents from
        // adding listeners again or sending the show event twice.
        if (popup == null || popup.isShowing) {
            return
        }
        dialog = popup
        // Every dismissal finishes the activity, including one after the button press.
        popup.setOnDismissListener { di: DialogInterface ->
            closeActivity()
            if (!clicked.element) {
                BiReport.trackWithParams("da_cancel_shortcut_vip_popup") {
                    mapOf(
                        "package_name" to appInfo?.packageName,
                        "clone_name" to appInfo?.appName,
                        "zone" to appInfo?.uid,
                    )
                }
            }
        }
        popup.centerDialogFullWidth()
        BiReport.trackWithParams("da_show_shortcut_vip_popup") {
            mapOf(
                "package_name" to appInfo?.packageName,
                "clone_name" to appInfo?.appName,
                "zone" to appInfo?.uid,
            )
        }
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * Handles the popup's single visible button. It marks the click, closes the dialog, opens the
     * payment screen with 7, and sends a click event.
     */
    class VipPopupListener(
        private val clicked: Ref.BooleanRef,
        private val activity: ShortCutActivity,
        private val appInfo: AppInfo?
    ) : CustomDialog.ActionListener {

        override fun onPositive(dialog: Dialog) {
            // This must be set before dismissal, because the dismiss listener checks it to skip
            // the cancel event.
            clicked.element = true
            dialog.dismissDialogSafely()
            NewPayActivity.start(activity.mContext, 7)
            BiReport.trackWithParams("da_click_shortcut_vip_popup") {
                mapOf(
                    "package_name" to appInfo?.packageName,
                    "clone_name" to appInfo?.appName,
                    "zone" to appInfo?.uid
                )
            }
        }

        /**
         * Left empty because the left button is hidden.
         */
        override fun onNegative(dialog: Dialog) {
        }
    }
}
