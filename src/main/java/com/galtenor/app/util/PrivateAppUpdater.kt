/*
 * Checks whether an app recorded in an AppInfo has a higher version code from AppPackageUtils than
 * the copy SettingsStore holds for its uid, and if so offers a dialog that reinstalls it.
 * promptUpdate is the manual path: it toasts the result of the check and, on confirm, runs the
 * update with no follow-up. startUpdate is the path taken before a launch: it checks silently,
 * shows its dialog at most once per package by setting a preference flag, and passes the caller's
 * start callback through StartUpdateCallback so it runs after a cancel or after a successful
 * install. runUpdate shows a loading dialog on the calling thread and moves the download and
 * install to a background thread.
 */
package com.galtenor.app.util

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import app.illustration.AppInfo
import app.illustration.DialogHelper
import app.illustration.SettingsStore
import app.launch.AppDownloader
import app.launch.AppLauncher
import com.app.widget.dialog.CommonDialog
import com.galtenor.kxqp.top.R
import common.DialogUtil
import common.PackageInfoUtil
import prefs.PrefsHelper

/**
 * 私有应用更新管理器
 *
 * 负责：
 * - 版本检查
 * - 更新弹窗显示
 * - 应用更新执行
 *
 */
object PrivateAppUpdater {

    /**
     * Receives the result of an update dialog; both listeners below dismiss the dialog and then
     * call exactly one of these.
     */
    interface UpdateCallback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Maps the negative button to onCancel and the positive button to onConfirm, dismissing first
     * so the dialog is closed before the callback starts more work.
     */
    class UpdateDialogListener(
        private val callback: UpdateCallback
    ) : CommonDialog.ClickListener {
        override fun onNegativeClick(dialog: Dialog) {
            DialogUtil.dismiss(dialog)
            callback.onCancel()
        }

        override fun onPositiveClick(dialog: Dialog) {
            DialogUtil.dismiss(dialog)
            callback.onConfirm()
        }
    }

    /**
     * Used by the pre-launch dialog and routes the buttons the same way as UpdateDialogListener.
     */
    class StartUpdateDialogListener(
        private val callback: UpdateCallback
    ) : CommonDialog.ClickListener {
        override fun onNegativeClick(dialog: Dialog) {
            DialogUtil.dismiss(dialog)
            callback.onCancel()
        }

        override fun onPositiveClick(dialog: Dialog) {
            DialogUtil.dismiss(dialog)
            callback.onConfirm()
        }
    }

    /**
     * 检查应用是否需要更新
     *
     * @param context Context
     * @param appInfo 应用信息
     * @param showToast 是否显示提示Toast
     * @return true表示需要更新
     */
    private fun needsUpdate(
        context: Context,
        appInfo: AppInfo,
        showToast: Boolean = true
    ): Boolean {
        val appPackageName = appInfo.getPackageName()

        // Only the silent check reads the per-package do-not-pop flag; a check that shows toasts
        // always goes on to compare versions.
        if (!showToast) {
            val isNotPopUpdate = PrefsHelper.getBoolean(
                context, "pri_update", "update_not_pop$appPackageName", false
            )
            if (isNotPopUpdate) {
                return false
            }
        }

        val uid = appInfo.getUid()

        val newInfo = AppPackageUtils.getPackageInfo(context, appPackageName)
        // A null result is reported with the uninstalled toast and counts as no update.
        if (newInfo == null) {
            if (showToast) {
                DialogHelper.showToast(context, R.string.pri_update_has_been_uninstalled)
            }
            return false
        }

        // A lookup that throws is treated like a missing stored copy, which the next check reports
        // as needing an update.
        val info: PackageInfo? = try {
            SettingsStore.getInstance().getPackageInfo(uid, appPackageName, 128)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (info == null) {
            return true
        }

        // Example: a version code of 120 from AppPackageUtils against 110 stored for the uid
        // returns true; an equal or lower code falls through to the latest-version toast.
        if (PackageInfoUtil.getVersionCode(newInfo) > PackageInfoUtil.getVersionCode(info)) {
            return true
        }

        if (showToast) {
            DialogHelper.showToast(context, R.string.pri_update_now_is_the_last_version)
        }

        return false
    }

    /**
     * 显示更新提示弹窗（用于版本检查）
     *
     * @param context Context
     * @param appInfo 应用信息
     */
    @JvmStatic
    fun promptUpdate(context: Context, appInfo: AppInfo) {
        if (needsUpdate(context, appInfo)) {
            showUpdateDialog(context, object : UpdateCallback {
                override fun onConfirm() {
                    runUpdate(context, appInfo)
                }

                // Cancel does nothing here, so the dialog just closes.
                override fun onCancel() {}
            })
        }
    }

    /**
     * 显示更新确认弹窗
     */
    private fun showUpdateDialog(context: Context, callback: UpdateCallback) {
        val dialog = CommonDialog.Builder()
            .setTitle(context.getString(R.string.pri_update_dialog_title))
            .setContent(context.getString(R.string.pri_update_pop_update_content))
            .setNegativeText(context.getString(R.string.pri_update_ignore))
            .setPositiveText(context.getString(R.string.pri_update_now))
            .setClickListener(UpdateDialogListener(callback))
            .build(context)
        DialogUtil.show(dialog)
    }

    /**
     * 显示启动更新前的弹窗
     */
    private fun showStartUpdateDialog(context: Context, callback: UpdateCallback) {
        val dialog = CommonDialog.Builder()
            .setTitle(context.getString(R.string.pri_update_dialog_title))
            .setContent(context.getString(R.string.pri_update_start_update_content))
            .setNegativeText(context.getString(R.string.pri_update_ignore))
            .setPositiveText(context.getString(R.string.pri_update_now))
            .setClickListener(StartUpdateDialogListener(callback))
            .setCancelAction { callUpdateCallback(callback) }
            .build(context)
        DialogUtil.show(dialog)
    }

    private fun callUpdateCallback(callback: UpdateCallback) {
        callback.onCancel()
    }

    /**
     * 执行应用更新
     */
    private fun runUpdate(context: Context, appInfo: AppInfo, updateCallback: (() -> Unit)? = null) {
        val appPackageName = appInfo.getPackageName()
        val uid = appInfo.getUid()

        // The loading dialog is shown here and is dismissed in downloadAndInstall after addApp
        // returns or a step throws.
        LoadingDialogHelper.getInstance().show(context, context.getString(R.string.pri_update_progress_hint_content))

        // The work runs off the calling thread; the finish callback, if any, is posted back to the
        // UI thread later.
        ThreadUtil.runInBackground {
            downloadAndInstall(context, appPackageName, uid, updateCallback)
        }
    }

    private fun downloadAndInstall(
        context: Context,
        appPackageName: String,
        uid: Int,
        callback: (() -> Unit)?
    ) {
        try {
            // The APK path is resolved once and used both as the savepath extra for the download
            // and as the file given to addApp.
            ApkPathUtil.prepareApk(context, appPackageName)
            val apkPath = ApkPathUtil.getApkPath(context, appPackageName)

            val downloader = AppDownloader.getInstance()
            val extras = HashMap<String, String>()
            extras["savepath"] = apkPath
            downloader.startDownload("", appPackageName, extras, downloader.getUserId(uid))

            // A failed install ends here, with no finish toast and no launch.
            if (!AppLauncher.getInstance().addApp(
                context,
                0,
                appPackageName,
                apkPath,
                true,
                true,
                true,
                false
            )) return
        } finally {
            // Runs on success, on the failed-install return and when a step throws, so the loading
            // dialog is closed on every exit from the try.
            LoadingDialogHelper.getInstance().dismiss()
        }
        DialogHelper.showToast(context, R.string.pri_update_finish_toast)

        // Reached only after a successful install; a throw propagates before this point and skips
        // the callback.
        callback?.let {
            ThreadUtil.runOnUiThread {
                callFinishCallback(it)
            }
        }
    }

    private fun callFinishCallback(callback: () -> Unit) {
        callback.invoke()
    }

    /**
     * 启动应用前的更新检查
     *
     * @param context Context
     * @param appInfo 应用信息
     * @param isPrivateApp 是否为私有应用
     * @param startCallback 启动回调（不需要更新、取消更新或更新完成后调用）
     */
    fun startUpdate(
        context: Context,
        appInfo: AppInfo,
        isPrivateApp: Boolean,
        startCallback: () -> Unit
    ) {
        // Apps that are not private skip the check and start at once.
        if (!isPrivateApp) {
            startCallback.invoke()
            return
        }

        // The silent check returns false once the do-not-pop flag is set, so after the first
        // prompt the app starts without a dialog even if it is still outdated.
        if (!needsUpdate(context, appInfo, false)) {
            startCallback.invoke()
            return
        }

        val appPackageName = appInfo.getPackageName()
        val isNotPopUpdate = PrefsHelper.getBoolean(
            context, "pri_update", "update_not_pop$appPackageName", false
        )
        // The flag is written before the dialog is shown, so the dialog appears once per package
        // name whichever button is chosen.
        if (!isNotPopUpdate) {
            PrefsHelper.putBoolean(
                context, "pri_update", "update_not_pop$appPackageName", true
            )
        }

        showStartUpdateDialog(context, StartUpdateCallback(context, appInfo, startCallback))
    }

    /**
     * Connects dialog results to the launch: confirm runs the update with the start callback as
     * its finish callback, and cancel starts the app at once.
     */
    class StartUpdateCallback(
        private val context: Context,
        private val appInfo: AppInfo,
        private val callback: () -> Unit
    ) : UpdateCallback {
        override fun onConfirm() {
            runUpdate(context, appInfo, callback)
        }

        override fun onCancel() {
            callback.invoke()
        }
    }
}
