/*
 * Lists the installed app copies from every user page, one row per app, each with a switch showing
 * whether its notifications are allowed. onCreate loads the layout, wires the views, then
 * refreshAppList gathers the apps and installs a fresh AppAdapter, or shows the empty layout in
 * place of the list when there are none. The adapter reads each app's notification state once,
 * when it is built, into mutable entries. Tapping a row flips that entry through
 * NotificationController and logs the change, but turning notifications off first needs a
 * confirmation dialog.
 */
package com.galtenor.kxqp.ui

import app.bi.EventTracker
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingInfo
import app.manager.AppInfo
import com.app.main.NoticeDialogUtil
import com.app.main.NoticeDialogUtil.DialogBuilder
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.NotificationController
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.ResourceUtil
import app.applist.AppLauncher
import app.downloaded.AppListManager

class NotificationCenterActivity : BaseFragmentActivity() {

    private lateinit var mContext: Context
    private lateinit var mAdapter: AppAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mNoAppLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_notice_center)
        initViews()
        refreshAppList()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).apply {
            setText(R.string.notification_center_title)
        }
        findViewById<View>(R.id.iv_back).apply {
            setOnClickListener { finish() }
        }
        mNoAppLayout = findViewById(R.id.add_no_app_layout)
        mRecyclerView = findViewById<RecyclerView>(R.id.app_listview_app).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun refreshAppList() {
        // Initialisation runs only when InitHelper reports it has not happened yet, and always
        // before any app list is read.
        if (!InitHelper.isVmInited()) {
            InitHelper.vmInit(mContext)
        }
        val pageCount = AppLauncher.getUserMax(mContext)

        val list = mutableListOf<AppInfo>()

        // The range is inclusive, so with pageCount 2 pages 0, 1 and 2 are queried, three pages in
        // all; an empty page adds nothing.
        for (i in 0..pageCount) {
            val pageApps = AppListManager.getInstance(this).getMDownloadedAppList(-1, i)
            if (pageApps.isNotEmpty()) {
                list.addAll(pageApps)
            }
        }

        // A new adapter is built on each call, so every switch state is read again from
        // NotificationController rather than kept from an earlier list.
        mAdapter = AppAdapter(list)
        mRecyclerView.adapter = mAdapter
        if (mAdapter.itemCount == 0) {
            mRecyclerView.visibility = View.GONE
            mNoAppLayout.visibility = View.VISIBLE
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mNoAppLayout.visibility = View.GONE
        }
    }

    private inner class AppAdapter(allList: List<AppInfo>) :
        RecyclerView.Adapter<AppAdapter.AppViewHolder>() {
        /**
         * Entries are keyed by AppInfo, so equal results collapse into one row. The stable
         * descending sort puts enabled apps (true) first and keeps the page order within each
         * group.
         */
        private val items = allList.associateWith {
            // True means notifications are not closed for this uid and package, so the switch
            // shows as checked.
            !NotificationController.isNotificationClosed(it.uid, it.appPackageName)
        }.toList().sortedByDescending { (_, value) -> value }
            .mapTo(mutableListOf()) { SwitchEntry(it.first, it.second) }

        /**
         * second is a var so a toggle is stored in the entry and survives the row being scrolled
         * away and rebound.
         */
        inner class SwitchEntry<K, V>(val first: K, var second: V)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.listview_no_notice_app, parent, false)
            return AppViewHolder(view)
        }

        /**
         * All binding happens in this payloads overload; the two-argument overload below is left
         * empty.
         */
        override fun onBindViewHolder(
            holder: AppViewHolder, position: Int, payloads: MutableList<Any>) {
            val entry = items[position]
            val info = entry.first
            val billing = BillingInfo(info.uid, info.appPackageName)
            IconLoader.showIconFromApp(mContext, info, holder.icon)
            val zoneText = StringBuilder().run {
                // uid 0 gives no suffix, and uid 1 gives "2", so a row reads "Notes 2"; for uid 0
                // the format below leaves a trailing space.
                append(if (info.uid == 0) "" else (info.uid + 1).toString())
            }
            holder.appName.text = "%s %s".format(info.appName, zoneText)
            holder.switchButton.isChecked = entry.second
            // The switch only displays state: with clicks and input disabled, the row click
            // listener is the only way to change it.
            holder.switchButton.isClickable = false
            holder.switchButton.isEnabled = false
            // Tracking runs after the switch is updated, so the recorded "switch" reflects the new
            // state: checked records "on", unchecked records "off".
            val track = { track(info, holder) }
            // Turning off waits for the dialog's confirm button, and cancelling leaves the
            // controller, switch and entry untouched; turning on applies at once.
            holder.itemView.setOnClickListener {
                if (holder.switchButton.isChecked) {
                    showConfirmDialog(object : ConfirmCallback {
                        override fun onConfirm() {
                            NotificationController.closeNotification(billing.zone, billing.packageName)
                            holder.switchButton.isChecked = false
                            // The entry is updated along with the switch so a later rebind of this
                            // position shows the new state.
                            entry.second = false
                            track()
                        }
                    })
                } else {
                    NotificationController.openNotification(billing.zone, billing.packageName)
                    holder.switchButton.isChecked = true
                    entry.second = true
                    track()
                }
            }
        }

        private fun track(info: AppInfo, holder: AppViewHolder) {
            // The parameters are handed over as a lambda, and they read the switch as it is at
            // that moment.
            EventTracker.trackEvent("da_click_notification_switch") {
                buildTrackParams(info, holder)
            }
        }

        private fun buildTrackParams(info: AppInfo, holder: AppViewHolder): Map<String, Any?> {
            return mapOf(
                "package_name" to info.appPackageName,
                "clone_name" to info.appName,
                "switch" to if (holder.switchButton.isChecked) "on" else "off",
                "zone" to info.uid
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Item ids are simply positions, so an id names a place in the list rather than a
         * particular app.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            // Binding is done in the payloads overload
        }

        inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The root background is set once, when the holder is created, not on every bind.
             */
            private val root: View = view.findViewById<View>(R.id.lock_game_item_root).apply {
                setBackgroundResource(R.drawable.first_recomm_item_bg)
            }
            val appName: TextView = view.findViewById(R.id.tv_app_name)
            val icon: ImageView = view.findViewById(R.id.iv_app_icon)
            val switchButton: Switch = view.findViewById(R.id.switch_btn)
        }

    }

    interface ConfirmCallback {
        fun onConfirm()
    }
    
    /**
     * The right button dismisses the dialog and then calls onConfirm, or does nothing more when
     * callback is null; the left button only dismisses it.
     */
    private fun showConfirmDialog(callback: ConfirmCallback?) {
        val content = ResourceUtil.getString(mContext, R.string.notification_center_content)
        val negativeText = ResourceUtil.getString(mContext, R.string.dialog_cancel)
        val positiveText = ResourceUtil.getString(mContext, R.string.pop_dialog_sure)
        val topDialog = DialogBuilder()
            .setContent(content)
            .setLeftText(negativeText)
            .setRightText(positiveText)
            .setButtonListener(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeftClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                }

                override fun onRightClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    callback?.onConfirm()
                }
            })
            .create(mContext)
        // create may return null, and then no dialog is shown and nothing changes.
        topDialog?.apply {
            setCanceledOnTouchOutside(false)
            // Tapping outside does not close the dialog, but the back key does, and closing it
            // that way never calls onConfirm.
            setCancelable(true)
            CommonUtil.showDialog(this)
        }
    }

    companion object
}
