/*
 * Checks packages against PackageSupportChecker and acts on those it flags, as a singleton built
 * on PackageSupportCache. When the object is first used, its init block registers a callback with
 * AddDataBuildUtil; each callback re-checks one package on an IO thread. The helper shows two
 * dialogs for packages the checker does not allow: an info dialog, and a removal dialog that
 * deletes the cloned app once it is dismissed. Each dialog sends stat event 138000, with type 1 or
 * 2. Two background jobs run separately: a delayed cleanup of flagged packages across all users,
 * and, on API 31 and later, a report of installed packages the checker flags.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.applist.AppLauncher
import app.applist.ShortcutHelper
import app.bi.EventTracker
import app.downloaded.AppListManager
import app.manager.AppInfo
import app.manager.PlatformBridge
import app.prefs.SpManager
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import app.util.text.centerDialogFullWidth
import com.galtenor.kxqp.top.R
import com.tellatia.l6v.dragsort.CustomDialog
import region.PackageWhitelist
import stat.StatReporter

/**
 * 负责不支持缓存检测
 */
object CacheSupportHelper : PackageSupportCache() {

    /**
     * This runs once, on first access to the object, so the callback is registered only after some
     * code touches CacheSupportHelper.
     */
    init {
        AddDataBuildUtil.addCallback(::updateCacheSupportAndApp)
    }

    private fun updateCacheSupportAndApp(context: Context, packageName: String) {
        // The check runs through AsyncExecutor.executeIo rather than on the thread that fires the
        // callback.
        AsyncExecutor.executeIo { refreshIfSupported(context, packageName) }
    }

    private fun refreshIfSupported(context: Context, packageName: String) {
        //检测应用软件是否存在禁止缓存

        val isSupported = PackageSupportChecker.refreshPackage(context, packageName)

        // The broadcast is sent only when refreshPackage returns true, with -1 as the target; the
        // cleanup below uses -1 the same way.
        if (isSupported) AppSavePathManager.sendUpdateBroadcast(context, -1)

    }

    /**
     * The answer comes straight from PackageSupportChecker.isCachedUnsupported for the package
     * name; no fresh check runs here.
     */
    fun isPackageSupported(context: Context, packageName: String): Boolean =
        PackageSupportChecker.isCachedUnsupported(packageName)


    /**
     * 弹窗显示不支持缓存
     */
    fun showNotSupportDialog(
        context: Context,
        packageName: String,
        onNext: () -> Unit,
        onCancel: () -> Unit = {}
    ) {
        // Allowed packages skip the dialog and continue at once. On the dialog path this method
        // never calls onNext.
        if (PackageSupportChecker.isAllowed(packageName)) {
            onNext()
            return
        }
        CustomDialog.Builder().apply {
            setTitle(context.getString(R.string.remind))
            setMessage(context.getString(R.string.dialog_not_support_content))
            setHideLeftButton(true)
            setRightText(context.getString(R.string.ok))
            // The OK button only dismisses. The negative action in the listener and a cancel of
            // the dialog both end in onCancel.
            setActionListener(NotSupportDialogListener(onCancel))
            setCanceledListener {
                onCancel()
            }
        }.show(context).showDialogSafely()
        // Type 1 marks this info dialog and type 2 the removal dialog. Both send the package name
        // and its installed version code as JSON.
        StatReporter.getInstance()
            .newEvent()
            .setId(138000)
            .setType(1)
            .setParams(
                JsonBuilder.createInitialized()
                    .putString("pkg", packageName)
                    .put("ver", PackageUtil.getVersionCode(context, packageName))
                    .toJsonString()
            )
            .build()
            .send(context)
    }

    fun showRemoveDialog(
        context: Context,
        appInfo: AppInfo,
        onNext: () -> Unit,
        onCancel: () -> Unit
    ) {
        if (PackageSupportChecker.isAllowed(appInfo.appPackageName)) {
            onNext()
            return
        }
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_not_support_remove_now, null)
        dialog.setContentView(view)
        dialog.centerDialogFullWidth()
        // The confirm button and the close icon only dismiss. The real work sits in the dismiss
        // listener, so every way out of the dialog leads there.
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialog.dismissDialogSafely()
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismissDialogSafely()
        }
        // An Android cancel, such as the back key, also dismisses the dialog, so this listener
        // fires on it as well. The order is: onCancel first, then the clone is removed, then a
        // broadcast is sent.
        dialog.setOnDismissListener {
            onCancel()
            ClonedAppManager.removeClonedApp(context, appInfo)
            // This broadcast targets the removed app's uid, unlike the -1 used for bulk changes.
            AppSavePathManager.sendUpdateBroadcast(context, appInfo.uid)
        }
        dialog.showDialogSafely()
        StatReporter.getInstance()
            .newEvent()
            .setId(138000)
            .setType(2)
            .setParams(
                JsonBuilder.createInitialized()
                    .putString("pkg", appInfo.appPackageName)
                    .put("ver", PackageUtil.getVersionCode(context, appInfo.appPackageName))
                    .toJsonString()
            )
            .build()
            .send(context)
        // The parameters are passed as a lambda that builds the package, name and uid map for the
        // tracking event.
        EventTracker.trackEventWith("da_show_env_flag_popup") {
            buildUsageParams(appInfo)
        }

    }

    /**
     * The "zone" key carries the app's uid.
     */
    private fun buildUsageParams(appInfo: AppInfo): Map<String, Any> {
        return mapOf(
            "package_name" to appInfo.appPackageName,
            "clone_name" to appInfo.appName,
            "zone" to appInfo.uid,
        )
    }

    /**
     * This listener is used for the info dialog; only its negative action reports a cancel.
     */
    internal class NotSupportDialogListener(
        private val onCancel: () -> Unit
    ) : CustomDialog.ActionListener {

        override fun onPositive(dialog: Dialog) {
            dialog.dismissDialogSafely()
        }

        override fun onNegative(dialog: Dialog) {
            dialog.dismissDialogSafely()
            onCancel()
        }
    }

    fun scheduleRestoreCheck(context: Context) {
        // The cleanup runs on an IO thread 300 ms after the call.
        AsyncExecutor.runIoDelayed(
            { cleanupRestoredApps(context) },
            300L,
        )
    }

    /**
     * runCatching captures any exception from the cleanup in a Result. scheduleRestoreCheck drops
     * that Result, so failures pass silently.
     */
    private fun cleanupRestoredApps(context: Context) = runCatching {
        // The candidates are the whitelist, the Google packages and the Play Store package.
        // distinct() removes duplicates so each package is checked once.
        val restrictedList = (PackageWhitelist.packages + ShortcutHelper.googlePackages + "com.android.vending").distinct()
        val packagesToRemove = restrictedList.filter { PackageSupportChecker.isPackageUnsupported(context, it) }
        if (packagesToRemove.isNotEmpty()) {
            var removed = false
            val userMax = AppLauncher.getUserMax(context)
            // A negative userMax skips every user. Otherwise the range is inclusive: a userMax of
            // 2 visits users 0, 1 and 2.
            if (userMax >= 0) {
                for (i in 0..userMax) {
                    val appInfoList = AppListManager.getInstance(context).getMDownloadedAppList(-2, i)
                    for (pkg in packagesToRemove) {
                        // Only the first entry with a matching package name in this user's list is
                        // removed. One removal is enough to trigger the single broadcast at the
                        // end.
                        val appInfo = appInfoList.firstOrNull { it.appPackageName == pkg }
                        if (appInfo != null) {
                            ClonedAppManager.removeClonedApp(context, appInfo)
                            removed = true
                        }
                        else {
                            // When the package is not in the list, it is looked up in user i. If
                            // its sourceDir does not contain this app's package name,
                            // setIntValue(i, pkg, 0) is applied.
                            val applicationInfo = PlatformBridge.getInstance().getPackageInfoSafe(i, pkg, 0)?.applicationInfo
                            if (applicationInfo != null && !applicationInfo.sourceDir.contains(context.packageName)) {
                                PlatformBridge.getInstance().setIntValue(i, pkg, 0)
                            }
                        }
                    }
                }
            }
            // At most one broadcast is sent, after all users, and only if some clone was removed.
            if (removed) {
                AppSavePathManager.sendUpdateBroadcast(context, -1)
            }
        }
    }

    fun reportIfEnabled(context: Context) {
        // The report runs only on API 31 and later, and on an IO thread.
        if (SdkVersionChecks.isAtLeastApi31()) {
            AsyncExecutor.executeIo {
                reportSupportedPackages(context)
            }
        }
    }

    private fun reportSupportedPackages(context: Context) {
        val packageNames = PackageFilterUtil.getInstalledPackageNames(context)
            .filter { PackageSupportChecker.isPackageUnsupported(context, it) }
        if (packageNames.isNotEmpty()) {
            // The current flagged set is merged with the set stored by the previous run, but only
            // the current set is saved. For example, if {a} was stored and {b} is flagged now, {a,
            // b} is reported and {b} is stored.
            val reportedPackages = packageNames.union(
                SpManager.getSpStringSet(context, "support_config", "reported_package_set1", emptySet()))
            if (reportedPackages.isNotEmpty()) {
                EventTracker.trackEventWith("da_upload_env_flag_app") {
                    buildPackageListParams(reportedPackages)
                }
                SpManager.putSpStringSet(
                    context, "support_config",
                    "reported_package_set1", packageNames.toSet())
            }
        }
    }

    private fun buildPackageListParams(packages: Set<String>): Map<String, Any> {
        return mapOf(
            "package_name_list" to packages,
        )
    }
}
