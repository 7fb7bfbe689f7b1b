/*
 * Decides, before an app is launched on Android 13 (API 33) or later, whether to warn that the app
 * targets an SDK below 33. It can also post a notification later, when that app is started.
 * checkShowNoticeDialog runs a chain of early exits that each call startCallback.onContinue, and
 * builds the dialog only when none of them applies. Pressing the right button caches the launch
 * info in mCacheEInfo. postAppStartNotification is registered with AddDataBuildUtil when this
 * object is first accessed, and it uses that cache up on the next reported start of an installed
 * package.
 */
package com.galtenor.kxqp.util

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import com.common.lib.util.AppLaunchInfo
import com.common.lib.util.AppStoreUtil
import com.common.lib.util.CommonDialog
import app.prefs.SpManager
import com.galtenor.common.main_export.R
import com.galtenor.kxqp.callback.CancelCallback
import com.galtenor.kxqp.callback.StartCallback
import com.galtenor.kxqp.push.FirebaseMessageUtil
import com.galtenor.kxqp.push.model.PushData

object LowApiNoticeUtil {

    private const val TAG = "LowApiNoticeUtil"

    init {
        // Kotlin runs this block on first access to the object, so no start events reach
        // postAppStartNotification before then.
        AddDataBuildUtil.addObserver(this::postAppStartNotification)
    }

    private fun getAppNameWithPackageInfo(context: Context, packageInfo: PackageInfo): String {
        return packageInfo.applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * 检查并显示 targetSdkVersion 小于 33 的应用提示弹框
     * @param context
     * @param eInfo 启动应用信息
     * @param startCallback 继续启动回调
     * @param cancelCallback 启动应用取消回调
     */
    fun checkShowNoticeDialog(
        context: Context,
        eInfo: AppLaunchInfo,
        startCallback: StartCallback,
        cancelCallback: CancelCallback
    ) {
        LogUtil.d(TAG, "checkShowNoticeDialog: ")
        if (BaseActiveStatistic.isFirst(context)) {
            startCallback.onContinue()
            return
        }
        if (!BuildCompat.isAtLeastT()) {
            // 当前系统版本不足 33，则无需提示
            startCallback.onContinue()
            return
        }
        // This per-package key is written only by the dismiss listener below, and only when the
        // checkbox was ticked.
        if (SpManager.getSpBoolean(context, "low_api_config", "no_longer_remind_" + eInfo.appPackageName, false)) {
            // 之前已提示且选择不再提示，则无需提示
            startCallback.onContinue()
            return
        }
        // 路径位于本应用目录下时从 apk 路径读取包信息，否则读取已安装应用的包信息
        val packageInfo = if (eInfo.path.contains(context.packageName)) {
            AppUtil.getPackageInfoWithApkPath(context, eInfo.path)
        } else {
            AppUtil.getPackageInfo(context, eInfo.appPackageName)
        }
        // When no package info can be read, the launch goes ahead rather than being blocked.
        if (packageInfo == null) {
            startCallback.onContinue()
            return
        }
        // Example: an app with target 30 falls through to the permission check, while one with
        // target 33 or 34 launches straight away.
        if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.targetSdkVersion >= 33) {
            // targetSdkVersion >= 33 则无需提示
            startCallback.onContinue()
            return
        }
        if (PermissionCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 已授予存储权限，则无需提示
            startCallback.onContinue()
            return
        }
        val appName = getAppNameWithPackageInfo(context, packageInfo)
        // Holds the latest checkbox state and is read only when the dialog is dismissed, so
        // ticking and then unticking the box saves nothing.
        var checked = false
        val dialog = CommonDialog.Builder()
            .setTitle(context.getString(R.string.hint))
            .setContent(context.getString(R.string.low_api_dialog_content, appName))
            .setLeftText(context.getString(R.string.low_api_dialog_left_btn))
            .setRightText(context.getString(R.string.low_api_dialog_right_btn))
            .setCallback(object : CommonDialog.ClickCallback {
                override fun onClickLeft(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    startCallback.onContinue()
                }

                // This branch calls neither startCallback nor cancelCallback. The launch info is
                // cached instead, so that a later start of the updated app can trigger a
                // notification.
                override fun onClickRight(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    // 访问应用市场更新应用
                    mCacheEInfo = eInfo
                    AppStoreUtil.accessAppStore(context, eInfo.appPackageName)
                }
            })
            .setNeedCheckBox(true)
            .setCheckedCallback {
                checked = it
            }
            .setCanceledCallback {
                cancelCallback.onCanceled()
            }
            .build(context)
        // A dismiss listener fires however the dialog closes (either button or cancel), so the
        // choice not to be reminded is saved on every path.
        dialog?.setOnDismissListener {
            if (checked) {
                // 记录不再提示
                SpManager.putSpBoolean(
                    context,
                    "low_api_config",
                    "no_longer_remind_" + eInfo.appPackageName,
                    true
                )
            }
        }
        CommonUtil.showDialog(dialog)
    }

    // 缓存要发送通知的启动应用数据
    private var mCacheEInfo: AppLaunchInfo? = null

    /**
     * 在应用启动时发送通知
     */
    private fun postAppStartNotification(context: Context, packageName: String) {
        LogUtil.d(TAG, "postAppStartNotification: mCacheEInfo = $mCacheEInfo")
        // The cache is consumed before the package name is compared. For example, with com.a
        // cached, a reported start of an installed com.b drops the cache and sends nothing.
        if (mCacheEInfo != null) {
            val applicationInfo = AppUtil.getApplicationInfo(context, packageName)
            if (applicationInfo != null) {
                val eInfo = mCacheEInfo!!
                mCacheEInfo = null
                if (eInfo.appPackageName == packageName
                    && BuildCompat.isAtLeastT()
                    && PermissionCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    && applicationInfo.targetSdkVersion >= 33
                ) {
                    val title = context.getString(R.string.low_api_dialog_notification_title)
                    val body = context.getString(R.string.low_api_dialog_notification_body, eInfo.appName)
                    FirebaseMessageUtil.postNotification(context, title, body, PushData.buildStartAppPushData(eInfo.uid, eInfo.appPackageName))
                }
            }
        }
    }
}
