/*
 * Lists every app that AppListManager returns for user indexes 0 through AppLauncher.getUserMax,
 * split into a locked group and an unlocked group with a header above each; tapping a row toggles
 * its lock through LockedAppList. onResume reloads on an IO thread behind a progress dialog and
 * hands the result to updateList on the UI thread. updateList creates the adapter once and
 * afterwards only refills it. The adapter keeps the full list and rebuilds both groups from it on
 * every setApps call.
 */
package com.tellatia.l6v.dragsort

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.applist.AppLauncher
import app.bi.EventTracker
import app.downloaded.AppListManager
import app.manager.AppInfo
import app.manager.LockedAppList
import app.manager.ProgressDialogManager
import app.util.text.invisible
import app.util.text.visible
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.ResourceUtil

class LockAppActivity2 : BaseActivity() {
    /**
     * Set in onCreate before anything reads it; contextOf and the background load depend on it,
     * and reading it earlier throws because it is lateinit.
     */
    private lateinit var context: Context
    private lateinit var listView: ListView
    private var adapter: AppListAdapter? = null
    private lateinit var noAppLayout: LinearLayout
    /**
     * Kept so that a new load can be skipped while this dialog is showing, and so that updateList
     * can dismiss it.
     */
    private var loadingDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tools_lock_app)
        context = this
        initViews()
        EventTracker.track("da_login_add_lock")
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.lockapp_title)
        findViewById<View>(R.id.iv_back).setOnClickListener { v: View -> onBackClick() }
        listView = findViewById<ListView>(R.id.app_listview_app)
        noAppLayout = findViewById<LinearLayout>(R.id.add_no_app_layout)
    }

    private fun onBackClick() = finish()

    override fun onResume() {
        super.onResume()
        loadLockedApps()
    }

    private fun loadLockedApps() {
        // onResume runs on every return to the screen, so this skips a new load while the previous
        // load's dialog is still up, which avoids overlapping fetches.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            return
        }
        loadingDialog = ProgressDialogManager.getInstance()
            .showProgressTracked(context, context.getString(R.string.loading), false)
        val activity = this
        AsyncExecutor.executeIo(Runnable {
            val userMax = AppLauncher.getUserMax(
                activity.context
            )
            val installedApps: MutableList<AppInfo> =
                ArrayList()
            // The range is inclusive, so a getUserMax of 2 fetches the lists for users 0, 1 and 2
            // and joins them in that order.
            for (i in 0..userMax) {
                val userApps: List<AppInfo> =
                    AppListManager.getInstance(
                        activity.context
                    )
                        .getMDownloadedAppList(-1, i)
                installedApps.addAll(userApps)
            }
            // updateList touches views, so it is posted back to the UI thread.
            activity.runOnUiThread(Runnable { updateList(activity, installedApps) })
        })
    }

    /**
     * Caches the views of one listview_lockapp row so that getView can rebind a recycled row
     * without looking them up again.
     */
    class ViewHolder {
        lateinit var rootView: View
        lateinit var headerView: View
        lateinit var tvHeader: TextView
        lateinit var itemLayout: View
        lateinit var nameApp: TextView
        lateinit var imgApp: ImageView
        lateinit var btnApp: Button
    }

    private inner class AppListAdapter : BaseAdapter() {
        /**
         * The full list as last passed to setApps; after each call, lockedApps and unlockedApps
         * together hold the same items.
         */
        private val allApps: MutableList<AppInfo>
        private val lockedApps: MutableList<AppInfo>
        private val unlockedApps: MutableList<AppInfo>

        init {
            allApps = ArrayList()
            lockedApps = ArrayList()
            unlockedApps = ArrayList()
        }

        override fun getCount(): Int {
            return lockedApps.size + unlockedApps.size
        }

        /**
         * Positions below lockedApps.size map into lockedApps and the rest into unlockedApps; with
         * 3 locked and 5 unlocked apps, position 4 returns unlockedApps[1].
         */
        override fun getItem(position: Int): AppInfo {
            return if (position < lockedApps.size) lockedApps.get(position) else unlockedApps.get(
                position - lockedApps.size
            )
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun setApps(allAppList: List<AppInfo>) {
            var allAppList = allAppList
            // When called with allApps itself, as the click handler does, clearing first would
            // empty the source; the identity check skips the copy and only regroups.
            if (allApps !== allAppList) {
                allApps.clear()
                allApps.addAll(allAppList)
            }
            lockedApps.clear()
            unlockedApps.clear()
            allAppList = allApps
            val context = contextOf(this@LockAppActivity2)
            for (appInfo: AppInfo in allAppList) {
                // Lock state is read from LockedAppList for each app on every call, which is what
                // moves a row to the other group after a toggle.
                if (LockedAppList.isLocked(context, appInfo)) {
                    lockedApps.add(appInfo)
                } else {
                    unlockedApps.add(appInfo)
                }
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A row is inflated only when there is nothing to recycle or the recycled view has no
            // ViewHolder tag; otherwise its cached views are rebound.
            if (convertView == null || convertView.tag == null ||
                convertView.tag !is ViewHolder
            ) {
                var viewHolder: ViewHolder?
                viewHolder = ViewHolder()
                val activityContext = contextOf(this@LockAppActivity2)
                val view = ResourceUtil.inflate(
                    activityContext, R.layout.listview_lockapp
                )
                viewHolder.rootView = view.findViewById<View>(R.id.lock_game_item_root)
                viewHolder.rootView.setBackgroundResource(R.drawable.app_list_item_selector_origin)
                viewHolder.itemLayout = view.findViewById<View>(R.id.lock_rl_list_item)
                viewHolder.nameApp = view.findViewById<TextView>(R.id.tv_app_name)
                viewHolder.imgApp = view.findViewById<ImageView>(R.id.iv_app_icon)
                viewHolder.btnApp = view.findViewById<Button>(R.id.but_lockapp)
                viewHolder.headerView = view.findViewById<View>(R.id.lock_game_item_header_layout)
                viewHolder.tvHeader = view.findViewById<TextView>(R.id.lock_game_item_header)
                view.tag = viewHolder
                bindView(position, viewHolder)
                return view
            }
            bindView(position, convertView.tag as ViewHolder)
            return convertView
        }

        private fun bindView(position: Int, holder: ViewHolder) {
            val app = getItem(position)
            val context = contextOf(this@LockAppActivity2)
            IconLoader.showIconFromApp(
                context, app, holder.imgApp
            )
            // A uid of 0 gets no suffix; any other uid appends uid + 1, so an app named A with uid
            // 1 shows as "A2".
            val suffix = if (app.uid == 0) "" else (app.uid + 1).toString()
            holder.nameApp.setText(String.format("%s%s", app.appName, suffix))
            val locked = lockedApps.contains(app)
            if (locked) {
                holder.btnApp.setBackgroundResource(R.drawable.lockapp_on)
                // Only the first row of each group shows a header with that group's size: with 3
                // locked apps, row 0 gets the locked header "(3)" and row 3 gets the unlocked
                // header.
                if (position == 0) {
                    holder.headerView.setVisibility(View.VISIBLE)
                    holder.tvHeader.setText(
                        String.format(
                            "%s(%d)",
                            getString(R.string.lockapp_lock),
                            lockedApps.size
                        )
                    )
                } else {
                    holder.headerView.setVisibility(View.GONE)
                }
            } else {
                holder.btnApp.setBackgroundResource(R.drawable.lockapp_off)
                // With no locked apps, lockedApps.size is 0, so row 0 gets the unlocked header
                // instead.
                if (position == lockedApps.size) {
                    holder.headerView.setVisibility(View.VISIBLE)
                    holder.tvHeader.setText(
                        String.format(
                            "%s(%d)",
                            getString(R.string.lockapp_unlock),
                            unlockedApps.size
                        )
                    )
                } else {
                    holder.headerView.setVisibility(View.GONE)
                }
            }
            val activity = this@LockAppActivity2
            val adapter = this
            // locked is captured at bind time, so the tap flips the state shown when the row was
            // bound, and the event's switch value reports that earlier state.
            holder.rootView.setOnClickListener { v: View? ->
                //点击后状态反转
                if (locked) {
                    holder.btnApp.setBackgroundResource(R.drawable.lockapp_off)
                    LockedAppList.unlockApp(
                        contextOf(activity), app
                    )
                } else {
                    holder.btnApp.setBackgroundResource(R.drawable.lockapp_on)
                    LockedAppList.lockApp(contextOf(activity), app)
                }
                EventTracker.trackWithParams(
                    "da_click_security_lock"
                ) {
                    mapOf(
                        "package_name" to app.packageName,
                        "clone_name" to app.appName,
                        "switch" to if (locked) "on" else "off"
                    )
                }
                // Regrouping from allApps reads LockedAppList again, so the tapped app moves to
                // the other group and both header counts change on refresh.
                adapter.setApps(adapter.allApps)
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private fun contextOf(activity: LockAppActivity2): Context {
            return activity.context
        }

        private fun updateList(activity: LockAppActivity2, apps: MutableList<AppInfo>) {
            // The dialog is dismissed before either branch, so an empty result also ends the
            // loading state; the empty branch hides the list but leaves any existing adapter's
            // items as they were.
            CommonUtil.dismissDialog(activity.loadingDialog)
            val isEmpty = apps.isEmpty()
            if (isEmpty) {
                activity.listView.invisible()
                activity.noAppLayout.visible()
            } else {
                activity.listView.visible()
                activity.noAppLayout.invisible()
                var listAdapter =
                    activity.adapter
                // The adapter is created and attached only on the first non-empty load; later
                // loads refill the same instance and notify, so the ListView keeps its adapter.
                if (listAdapter == null) {
                    listAdapter = activity.AppListAdapter()
                    listAdapter.setApps(apps)
                    activity.adapter = listAdapter
                    activity.listView.setAdapter(listAdapter)
                } else {
                    listAdapter.setApps(apps)
                    listAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
