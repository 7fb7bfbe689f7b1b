/*
 * Decides whether a private app needs updating by comparing the version code PlatformBridge
 * reports for the app's uid with the one PackageUtil reports for the same package. If it does, a
 * two-button dialog asks the user, and on agreement updatePrivateApp copies and reinstalls it on
 * AsyncExecutor. checkAndUpdate serves a manual check that explains each outcome with a toast.
 * handleStartUpdate runs before a launch and ends by starting the app in one of three ways: at
 * once, after the user declines, or on the main thread after a successful update. A per-package
 * update_not_pop flag in the "pri_update" preferences makes the launch-time prompt show only once.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import app.applist.AppLauncher
import app.applist.AppListManager
import app.manager.AppInfo
import app.manager.PlatformBridge
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.prefs.SpManager
import app.util.text.getCompatVersionCode
import com.app.main.NoticeDialogUtil
import com.app.main.NoticeDialogUtil.DialogBuilder
import com.galtenor.kxqp.top.R

/**
 * 私有应用更新工具类
 * - 私有应用版本检查和更新逻辑
 * - 私有应用的下载和安装流程
 * - 支持更新确认和启动确认两种场景
 */
object PrivateAppUpdater {

    /**
     * 更新操作完成回调
     */
    interface UpdateCallback {
        /** 用户确认更新/启动 */
        fun onConfirm()
        /** 用户放弃更新/启动 */
        fun onCancel()
    }

    /**
     * 检查私有应用是否需要更新
     * - 应用未安装时给出提示
     * - 显示最新版本提示
     * - 对比版本号确定是否需要更新
     */
    private fun checkNeedUpdate(
        context: Context,
        appInfo: AppInfo,
        showToast: Boolean = true
    ): Boolean {
        val packageName = appInfo.packageName
        // In silent mode, which is the launch path, a stored update_not_pop flag makes the check
        // return false, so the app just starts. The manual path passes showToast=true and ignores
        // the flag.
        if (!showToast && SpManager.getSpBoolean(context, "pri_update", "update_not_pop$packageName", false)) {
            return false
        }
        val uid = appInfo.uid
        // No result here means the package is gone, so there is nothing to update from. The toast
        // appears only on the manual path.
        val newInfo = PackageUtil.getPackageInfo(context, packageName)
        if (newInfo == null) {
            if (showToast) {
                ToastHelper.showToastResId(context, R.string.pri_update_has_been_uninstalled)
            }
            return false
        }
        // A lookup that throws is treated like a missing entry, and both cases count as needing an
        // update.
        val info = try {
            PlatformBridge.getInstance().getPackageInfoSafe(uid, packageName, PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (info == null) {
            return true
        } else {
            val oldVersionCode = info.getCompatVersionCode()
            val newVersionCode = newInfo.getCompatVersionCode()
            // Only a strictly higher version code asks for an update. For example, 120 against 118
            // gives true, while 118 against 118 gives false and, when toasts are on, shows the
            // already-latest message.
            if (newInfo.getCompatVersionCode() > info.getCompatVersionCode()) {
                return true
            } else {
                if (showToast) {
                    ToastHelper.showToastResId(context, R.string.pri_update_now_is_the_last_version)
                }
                return false
            }
        }
    }

    /**
     * 检查并提示用户更新私有应用
     */
    @JvmStatic
    fun checkAndUpdate(context: Context, appInfo: AppInfo) {
        // Uses the default showToast=true, so each early exit tells the user why.
        if (!checkNeedUpdate(context, appInfo)) return

        showUpdateDialog(context, object : UpdateCallback {
            override fun onConfirm() {
                updatePrivateApp(context, appInfo)
            }

            override fun onCancel() {
                // 不再更新，不需要处理任何事情
            }
        })
    }

    /**
     * 显示更新确认对话框
     */
    private fun showUpdateDialog(context: Context, callback: UpdateCallback) {
        val dialog = DialogBuilder()
            .setTitle(context.getString(R.string.pri_update_dialog_title))
            .setContent(context.getString(R.string.pri_update_pop_update_content))
            .setLeftText(context.getString(R.string.pri_update_ignore))
            .setRightText(context.getString(R.string.pri_update_now))
            .setButtonListener(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeftClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    callback.onCancel()
                }

                override fun onRightClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    callback.onConfirm()
                }
            })
            .create(context)

        CommonUtil.showDialog(dialog)
    }

    /**
     * 显示启动应用前的更新确认对话框
     */
    private fun showStartUpdateDialog(context: Context, callback: UpdateCallback) {
        val dialog = DialogBuilder()
            .setTitle(context.getString(R.string.pri_update_dialog_title))
            .setContent(context.getString(R.string.pri_update_start_update_content))
            .setLeftText(context.getString(R.string.pri_update_ignore))
            .setRightText(context.getString(R.string.pri_update_now))
            .setButtonListener(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeftClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    callback.onCancel()
                }

                override fun onRightClick(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    callback.onConfirm()
                }
            })
            .setCancelListener {
                // Dismissing the launch prompt with back or an outside touch counts as declining,
                // so the app still starts. The manual dialog sets no cancel listener, so
                // cancelling it does nothing.
                runCallback(callback)
            }
            .create(context)

        CommonUtil.showDialog(dialog)
    }

    private fun runCallback(callback: UpdateCallback) {
        callback.onCancel()
    }

    /**
     * 执行私有应用更新流程
     */
    private fun updatePrivateApp(
        context: Context,
        appInfo: AppInfo,
        updateCallback: (() -> Unit)? = null
    ) {
        val appPackageName = appInfo.packageName
        val uid = appInfo.uid
        // The progress dialog is shown before the work moves to the background executor. It is
        // dismissed after install returns or a step throws.
        ProgressDialogManager.getInstance().showProgress(context, context.getString(R.string.pri_update_progress_hint_content))

        AsyncExecutor.execute {
            try {
                ApkPathUtil.copyApp(context, appPackageName)
                // The save path is read after copyApp and used twice: it is stored under the
                // "savepath" key for this package and uid, then passed to addApp as the install
                // source.
                val savePath = ApkPathUtil.getSavePath(context, appPackageName)
                // 下载私有应用
                val appListManager = AppListManager.getInstance()
                val infoExtra = HashMap<String, String>()
                infoExtra["savepath"] = savePath
                appListManager.editAppListDetail("", appPackageName, infoExtra, uid)
                // 安装应用. A failed install ends here, with no finish toast and no launch.
                if (!AppLauncher.getInstance().addApp(
                    context, 0, appPackageName, savePath, true, true, true, false
                )) return@execute
            } finally {
                ProgressDialogManager.getInstance().dismiss()
            }
            ToastHelper.showToastResId(context, R.string.pri_update_finish_toast)
            updateCallback?.let {
                // The callback is posted to the main thread because this block runs on the
                // executor. checkAndUpdate passes no callback, so a manual update ends with the
                // toast.
                AsyncExecutor.runOnMain(it)
            }
        }
    }

    /**
     * 处理启动应用的更新逻辑
     * - 在应用启动前检查版本更新
     * - 如果需要更新，询问用户并可选择直接启动
     */
    fun handleStartUpdate(context: Context, appInfo: AppInfo, isPrivate: Boolean, startCallback: () -> Unit) {
        // Non-private apps skip every version check and start immediately.
        if (!isPrivate) {
            startCallback()
            return
        }
        val needUpdate = checkNeedUpdate(context, appInfo, false)
        if (!needUpdate) {
            startCallback()
            return
        }
        val packageName = appInfo.packageName
        // The flag is written before the dialog appears. Later launches of this package then take
        // checkNeedUpdate's silent exit and go straight to startCallback, whatever the user picks
        // now.
        if (!SpManager.getSpBoolean(context, "pri_update", "update_not_pop$packageName", false)) {
            SpManager.putSpBoolean(context, "pri_update", "update_not_pop$packageName", true)
        }
        showStartUpdateDialog(context, object : UpdateCallback {
            override fun onConfirm() {
                // On confirm the app starts only after a successful reinstall. If addApp fails or
                // a step throws, startCallback is never reached.
                updatePrivateApp(context, appInfo, startCallback)
            }
            override fun onCancel() {
                startCallback()
            }
        })
    }
}
