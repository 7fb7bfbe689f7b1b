/*
 * Decides whether an app may launch straight away or must first show a dialog listing permission
 * switches, then records what the user saw. checkPermission runs a chain of early exits:
 * first-add, a per-package "no longer remind" flag, rule lookup, a recent bitmask record, and a
 * live check. If all of them fail, it starts AdaptationActivity, and show/showPermissionDialog
 * then build the dialog from the matched PackageRule. Item statuses 2 and 4 count as granted, and
 * the ids 1, 2, 4 and 8 are single bits in a shared "record_status" int. The module-level
 * dismissListener links the open dialog's adapter to outside callers, so invokeDismissListener
 * re-reads statuses after the user returns from a settings screen.
 */
package com.galtenor.kxqp.phone

import adaptation.AdaptationConfig
import adaptation.PackageRule
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import banner.BannerPermission
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AndroidVersionChecks
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.FirstLaunchStats
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.ResourceUtil
import app.util.text.orDefault
import lockscreen.LockScreenPermission
import notification.AppListAdapter
import notification.NotificationPermission
import app.settings.AppSettingsLauncher
import app.settings.PermissionFlow
import app.prefs.SpManager
import app.permissions.PermissionSettings
import datastore.DefaultValueState
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object PermissionDialogManager {
    /**
     * One row of the dialog, built from a PermissionFlow. Its status starts as the launcher's live
     * state; if that state is 0, it falls back to any value the user saved by hand.
     */
    private class PermissionItem(context: Context, permissionFlow: PermissionFlow) {
        val rule: AppSettingsLauncher? = permissionFlow.primaryLauncher
        val permissionId: Int = permissionFlow.id
        /**
         * Values used here: 0 and 1 to 4. 2 and 4 are treated as granted, and 3 and 4 are the
         * user-toggleable states.
         */
        var status: Int = 0
        val label: String
        /**
         * Set after the user opens this item's settings screen. refreshItems then moves a
         * still-unknown item to state 3.
         */
        var pending: Boolean = false

        init {
            // Items without a launcher keep status 0, but the adapter drops them before display.
            this.rule?.let {
                status = it.getPermissionState(context)
                // A stored "user_granted_<id>" of 4 means the user toggled the item on earlier; a
                // missing key leaves the status at 0.
                if (status == 0) {
                    status = SpManager.getSpInt(
                        context,
                        "switch_permission",
                        "user_granted_" + permissionId,
                        0
                    )
                }
            }
            // Only ids 1, 2, 4 and 8 have labels; any other id throws while the item is being
            // built.
            label = when (permissionId) {
                1 -> ResourceUtil.getString(context, R.string.dialog_switch_permission_notification)
                2 -> ResourceUtil.getString(context, R.string.dialog_switch_permission_banner)
                4 -> ResourceUtil.getString(context, R.string.dialog_switch_permission_lock_screen)
                8 -> ResourceUtil.getString(context, R.string.dialog_switch_permission_background_popups)
                else -> throw IllegalStateException("Unexpected value: $permissionId")
            }
        }
    }

    private class PermissionAdapter(mContext: Context, permissionInfoList: List<PermissionItem>) :
        RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {
        private val context: Context = mContext
        val items: MutableList<PermissionItem> = ArrayList()
        /**
         * Set only when a settings screen was launched from a row, so refreshItems does nothing
         * after dismissals that opened no settings.
         */
        private var permissionChanged: Boolean = false

        init {
            for (item in permissionInfoList) {
                // Rows with a null rule are dropped here, which is why later code can use rule!!
                // safely.
                if (item.rule != null) items.add(item)
            }
        }

        /**
         * Called through the module's dismissListener. It consumes the permissionChanged flag and
         * redraws the list only if some status actually moved.
         */
        fun refreshItems() {
            var hasChanged = false
            if (this.permissionChanged) {
                this.permissionChanged = false

                for (item in items) {
                    // The launcher could not tell whether an item was granted even after the user
                    // visited its settings, so it becomes 3 and the user can mark it by hand.
                    if (item.status == 0 && item.pending) {
                        item.pending = false
                        item.status = 3
                        hasChanged = true
                    } else if (item.status == 2 || item.status == 1) {
                        val oldStatus = item.status
                        item.status = item.rule!!.getPermissionState(context)
                        if (item.status != oldStatus) {
                            hasChanged = true
                            // Keeps the module-wide notification status, and the statistics
                            // listener on it, in step with what the dialog shows.
                            if (item.permissionId == 1) {
                                PermissionDialogManager.setNotificationStatus(item.status)
                            }
                        }
                    }
                }
            }

            if (hasChanged) {
                notifyDataSetChanged()
            }
        }

        fun getItem(position: Int): PermissionItem {
            return items[position]
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
            val item: PermissionItem = getItem(position)

            // No settings shortcut is shown for states the code treats as granted (2 and 4).
            holder.getSettingView()
                .setVisibility(if (item.status == 2 || item.status == 4) View.INVISIBLE else View.VISIBLE)
            holder.getSettingView().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // If the settings screen fails to start, the exception is printed and the
                        // item is not marked pending.
                        context.startActivity(item.rule!!.fallbackIntent(context))
                        item.pending = true
                        permissionChanged = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            holder.getNameText().setText(item.label)
            // Holders are recycled, so any toggle listener from an earlier bind is cleared; only
            // states 3 and 4 attach a new one.
            holder.getStatusImage().setOnClickListener(null)

            when (item.status) {
                0 -> {
                    holder.getHintText().setText(R.string.dialog_switch_permission_hint_unknown)
                    holder.getStatusImage().setImageResource(R.drawable.switch_permission_unknown)
                }
                1 -> {
                    holder.getHintText().setText(R.string.dialog_switch_permission_hint_close)
                    holder.getStatusImage().setImageResource(R.drawable.switch_permission_close)
                }
                2 -> {
                    holder.getHintText().setText(R.string.dialog_switch_permission_hint_open)
                    holder.getStatusImage().setImageResource(R.drawable.switch_permission_open)
                }
                3, 4 -> {
                    holder.getHintText().setText(R.string.dialog_switch_permission_hint_user_close)
                    holder.getStatusImage().setImageResource(
                        if (item.status == 4) R.drawable.switch_permission_open else R.drawable.switch_permission_user_close
                    )
                    holder.getStatusImage().setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Flips between 3 and 4 in place without notifying the adapter; the
                            // image and the settings visibility are updated directly below.
                            item.status = if (item.status == 4) 3 else 4
                            holder.getStatusImage().setImageResource(
                                if (item.status == 4) R.drawable.switch_permission_open else R.drawable.switch_permission_user_close
                            )

                            if (item.status == 4) {
                                // Saving 4 makes PermissionItem and checkPermissions treat this
                                // permission as granted later, whenever its launcher reports 0.
                                SpManager.putSpInt(
                                    context,
                                    "switch_permission",
                                    "user_granted_" + item.permissionId,
                                    4
                                )
                            } else {
                                // Removing the key rather than writing 3 makes the lookup fall
                                // back to its default of 0.
                                SpManager.removeSpValue(
                                    context,
                                    "switch_permission",
                                    "user_granted_" + item.permissionId
                                )
                            }

                            holder.getSettingView()
                                .setVisibility(if (item.status == 4) View.INVISIBLE else View.VISIBLE)
                        }
                    })
                }
                else -> {}
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_switch_permission, parent, false)
            return PermissionViewHolder(view)
        }

        /**
         * Caches the four row views once per inflated layout, so binding does not repeat the
         * lookups.
         */
        class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val statusImage: ImageView = itemView.findViewById<ImageView>(R.id.iv_status)
            private val nameText: TextView = itemView.findViewById<TextView>(R.id.tv_permission_name)
            private val hintText: TextView = itemView.findViewById<TextView>(R.id.tv_hint)
            private val settingView: View = itemView.findViewById<View>(R.id.iv_setting)

            fun getHintText(): TextView {
                return hintText
            }

            fun getNameText(): TextView {
                return nameText
            }

            fun getSettingView(): View {
                return settingView
            }

            fun getStatusImage(): ImageView {
                return statusImage
            }
        }
    }

    /**
     * Holds a refresh callback only while a dialog is open; set in showPermissionDialog and
     * cleared in its dismiss handler.
     */
    private var dismissListener: (() -> Unit)? = null
    /**
     * Built on first use, so the permission objects are created only once per process.
     */
    private val packageRules: List<PackageRule> by lazy { createPackageRules() }
    /**
     * Every value assigned here is passed to reportNotificationStatus by the listener registered
     * in init.
     */
    private val notificationStatus = DefaultValueState(0)

    init {
        notificationStatus.addListener {
            reportNotificationStatus(it)
        }
    }

    @JvmStatic
    fun refreshNotificationStatus(context: Context) {
        val launcher = AppListAdapter.getNotificationLauncher()
        // With no notification launcher, the status is set to 0.
        notificationStatus.value = launcher?.getPermissionState(context).orDefault(0)
    }

    @JvmStatic
    fun updateNotificationStatus(status: Boolean) {
        // Below Tiramisu the call is ignored. Otherwise true maps to 2 (granted) and false to 1.
        if (AndroidVersionChecks.isAtLeastTiramisu()) {
            notificationStatus.value = if (status) 2 else 1
        }
    }

    /**
     * Folds the dialog's final statuses into the stored bitmask, changing only the bits of the
     * items shown. Example: stored 5 (bits 1 and 4), item 2 at status 2 and item 4 at status 1
     * give 5 | 2 = 7, then 7 & ~4 = 3.
     */
    private fun saveRecordStatus(context: Context, data: List<PermissionItem>) {
        var recordStatus = SpManager.getSpInt(context, "switch_permission", "record_status", 0)
        for (item in data) {
            if (item.status == 2 || item.status == 4) {
                recordStatus = recordStatus or item.permissionId
            } else {
                recordStatus = recordStatus and item.permissionId.inv()
            }
        }
        SpManager.putSpInt(context, "switch_permission", "record_status", recordStatus)
        // The timestamp is what isRecentlyRecorded compares against.
        SpManager.putSpLong(context, "switch_permission", "record_status_last_record_time", System.currentTimeMillis())
    }

    private fun reportNotificationStatus(status: Int) {
        StatisticsManager.getInstance(DataStore.getAppContext())
            ?.putExtra_common_info("notification", status)
    }

    private fun createPackageRules(): List<PackageRule> {
        val rules = mutableListOf<PackageRule>()

        // The same notification permission instance is shared by both rules
        val notificationPermission = NotificationPermission()
        rules.add(
            PackageRule(
                "com.whatsapp", listOf(
                    notificationPermission,
                    BannerPermission(),
                    LockScreenPermission(),
                    PermissionSettings()
                )
            )
        )
        // The "com.all.package" name acts as a wildcard in findMatchingRule. It is added after the
        // WhatsApp rule so that the exact match is found first.
        rules.add(PackageRule("com.all.package", listOf(notificationPermission)))

        return rules.toList()
    }

    /**
     * Returns false at the first flow whose launcher reports 1. It also returns false when a
     * launcher reports 0, unless checkPermission is true or the user saved 4 for that id. All
     * other states pass, flows without a launcher are skipped, and a null rule yields true.
     */
    private fun checkPermissions(
        context: Context,
        matchPackageRule: PackageRule?,
        checkPermission: Boolean
    ): Boolean {
        matchPackageRule?.let {
            for (flow in it.permissions) {
                flow.primaryLauncher?.let { launcher ->
                    when (launcher.getPermissionState(context)) {
                        // checkPermission is the caller's recordGranted, so an unknown state is
                        // accepted when the bitmask already says the permission was granted.
                        0 -> if (!checkPermission && SpManager.getSpInt(
                                context, "switch_permission",
                                "user_granted_" + flow.id, 0
                            ) != 4
                        ) {
                            return false
                        }
                        1 -> return false
                    }
                }
            }
        }
        return true
    }

    /**
     * True only if every flow with a launcher has its bit set. Example: record 5 and flow id 2
     * give 5 & 2 = 0, which is not 2, so the result is false.
     */
    private fun isRecordGranted(context: Context, matchPackageRule: PackageRule): Boolean {
        val recordStatus = SpManager.getSpInt(context, "switch_permission", "record_status", 0)
        for (it in matchPackageRule.permissions) {
            if (it.hasPrimaryLauncher() && (recordStatus and it.id) != it.id) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the first rule in list order whose name equals packageName or is the wildcard name;
     * null only if neither is found.
     */
    private fun findMatchingRule(packageName: String): PackageRule? {
        for (rule in packageRules) {
            if (rule.packageName == packageName || rule.packageName == "com.all.package") {
                return rule
            }
        }
        return null
    }

    /**
     * For code outside the dialog to ask the open dialog to re-read statuses. It does nothing when
     * no dialog is showing.
     */
    @JvmStatic
    fun invokeDismissListener() {
        dismissListener?.invoke()
    }

    /**
     * Keeps the same launcher filter as the adapter, so every item built here has a non-null rule.
     */
    private fun buildPermissionItems(
        context: Context,
        matchPackageRule: PackageRule
    ): List<PermissionItem> {
        return matchPackageRule.permissions
            .filter { it.hasPrimaryLauncher() }
            .map { PermissionItem(context, it) }
    }

    /**
     * abs() makes a clock moved backwards still count as recent within three days. A missing
     * timestamp defaults to 0, which fails the check.
     */
    private fun isRecentlyRecorded(context: Context): Boolean {
        return abs(
            System.currentTimeMillis() - SpManager.getSpLong(
                context, "switch_permission",
                "record_status_last_record_time", 0L
            )
        ) < TimeUnit.DAYS.toMillis(3)
    }

    private fun clearDismissListener() {
        dismissListener = null
    }

    private fun setDismissListener(dismissListener: () -> Unit) {
        this.dismissListener = dismissListener
    }

    /**
     * Unlike saveRecordStatus, only sets bits: every flow with a launcher is recorded as granted
     * after a passing live check.
     */
    private fun markRuleRecorded(context: Context, matchPackageRule: PackageRule) {
        var recordStatus = SpManager.getSpInt(context, "switch_permission", "record_status", 0)
        matchPackageRule.permissions.forEach {
            if (it.hasPrimaryLauncher()) {
                recordStatus = recordStatus or it.id
            }
        }
        SpManager.putSpInt(context, "switch_permission", "record_status", recordStatus)
        SpManager.putSpLong(context, "switch_permission", "record_status_last_record_time", System.currentTimeMillis())
    }

    @JvmStatic
    fun show(activity: Activity, config: AdaptationConfig) {
        showPermissionDialog(
            activity,
            config.packageRule,
            config.packageName,
            config.startCallback,
            config.cancelCallback
        )
    }

    /**
     * Used by the adapter when the notification row's status changes; the listener on
     * notificationStatus handles reporting.
     */
    fun setNotificationStatus(status: Int) {
        notificationStatus.value = status
    }

    /**
     * Each exit path calls startCallback at most once. When the dialog is needed, the callbacks
     * travel inside the AdaptationConfig and are invoked later from the dialog's buttons or its
     * dismiss handler.
     */
    fun checkPermission(
        context: Context, packageName: String,
        startCallback: () -> Unit,
        cancelCallback: () -> Unit
    ) {
        if (FirstLaunchStats.isFirstAdd(context)) {
            startCallback.invoke()
            return
        }

        // 检查用户是否勾选（不再提醒）
        val neverMind = SpManager.getSpBoolean(context, "switch_permission", "no_longer_remind_" + packageName, false)
        if (neverMind) {
            startCallback.invoke()
            return
        }

        // 找到匹配当前应用的规则
        val matchPackageRule = findMatchingRule(packageName)
        if (matchPackageRule == null) {
            startCallback.invoke()
            return
        }

        // 检查是否已记录授权
        val recordGranted = isRecordGranted(context, matchPackageRule)
        // A bitmask record is trusted without a live check for three days after it was written.
        if (recordGranted && isRecentlyRecorded(context)) {
            startCallback.invoke()
            return
        }

        // 检查实际授权
        val allGranted = checkPermissions(context, matchPackageRule, recordGranted)
        if (allGranted) {
            startCallback.invoke()
            // Called after startCallback, so the record and timestamp are written once the launch
            // has been requested.
            markRuleRecorded(context, matchPackageRule)
            return
        }

        // 显示权限弹窗
        context.startActivity(
            AdaptationActivity.createIntent(
                context,
                AdaptationConfig(matchPackageRule, packageName, startCallback, cancelCallback)
            )
        )
    }

    /**
     * The Activity is finished when the dialog is dismissed, so it should exist only to host this
     * dialog.
     */
    fun showPermissionDialog(
        activity: Activity, matchPackageRule: PackageRule,
        packageName: String, startCallback: () -> Unit,
        cancelCallback: () -> Unit
    ) {
        // 创建弹窗
        val dialog: Dialog =
            Dialog(activity, R.style.pop_custom_dialog_theme)
        val dialogView: View =
            ResourceUtil.inflate(activity, R.layout.dialog_switch_permission)
        dialog.setContentView(dialogView)

        // 初始化RecyclerView
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_switch_permission)
        recyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))

        val itemDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
        itemDecoration.setDrawable(
            ResourceUtil.getDrawable(
                activity,
                R.drawable.bg_switch_permission_recycle_view_divider
            )
        )
        recyclerView.addItemDecoration(itemDecoration)

        val adapter = PermissionAdapter(
            activity,
            buildPermissionItems(activity, matchPackageRule)
        )

        // Lets invokeDismissListener refresh this dialog's rows; cleared again in the dismiss
        // handler below.
        setDismissListener {
            adapter.refreshItems()
        }

        recyclerView.setAdapter(adapter)

        // 初始化提示文本
        val hintText = dialogView.findViewById<TextView>(R.id.tv_content)
        hintText.setText(
            activity.getString(
                R.string.dialog_switch_permission_content,
                PackageUtil.getAppLabel(activity, packageName)
            )
        )

        // 初始化checkbox
        val checkboxLayout = dialogView.findViewById<View>(R.id.ll_checkbox)
        val checkboxImage = dialogView.findViewById<ImageView>(R.id.iv_checkbox)
        // The checkbox's checked state is kept in isEnabled, starting unchecked; tapping the whole
        // row flips it.
        checkboxImage.isEnabled = false
        checkboxLayout.setOnClickListener {
            checkboxImage.isEnabled = !checkboxImage.isEnabled
        }

        // 初始化按钮
        val isCancelled = booleanArrayOf(true)
        val cancelButton = dialogView.findViewById<View>(R.id.btn_cancel)
        cancelButton.setOnClickListener {
            // Cleared before dismissing so the dismiss handler does not call cancelCallback a
            // second time.
            isCancelled[0] = false
            CommonUtil.dismissDialog(dialog)
            cancelCallback.invoke()
        }

        // 启动按钮
        val startButton = dialogView.findViewById<View>(R.id.btn_start)
        startButton.setOnClickListener {
            isCancelled[0] = false
            CommonUtil.dismissDialog(dialog)
            startCallback.invoke()
        }

        // 弹窗消失监听
        dialog.setOnDismissListener {
            // A dismiss not caused by either button counts as a cancel.
            if (isCancelled[0]) {
                cancelCallback.invoke()
            }
            // Saving "no_longer_remind_<package>" makes later checkPermission calls for this
            // package skip straight to startCallback.
            if (checkboxImage.isEnabled) {
                SpManager.putSpBoolean(activity, "switch_permission", "no_longer_remind_" + packageName, true)
            }
            // Runs on every dismiss, whichever way the dialog closed, so the bitmask reflects the
            // last statuses shown.
            saveRecordStatus(activity, adapter.items)

            clearDismissListener()

            activity.finish()
        }

        // 显示弹窗
        CommonUtil.showDialog(dialog)
    }
}
