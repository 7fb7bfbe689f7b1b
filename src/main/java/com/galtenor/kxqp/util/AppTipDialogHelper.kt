/*
 * Both entry points ask StartAppNoticeHelper for a tip bean. When a bean comes back, they build a
 * notice dialog, show it and track one event, and the continuation callback is left to the
 * dialog's listeners. When no bean comes back, the continuation runs at once. If the dialog
 * builder returns null, neither method calls a callback itself and no event is tracked.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.bi.EventTracker
import app.manager.AppInfo
import app.manager.AppInfo2
import com.galtenor.kxqp.model.StartAppConfigBean
import com.galtenor.kxqp.top.R

/**
 * App 实例弹窗统一控制。
 *
 * 点击 app 实例时通过 [StartAppNoticeHelper] 判定是否命中服务器配置的提示，命中就弹窗，
 * 未命中则不弹窗，直接走后续逻辑。
 *
 * 两种调用模式：
 * - **传 AppInfo2**：读取 packageName / appName，zone 固定为 0
 * - **传 AppInfo**：启动场景专用，需要额外提供成功/取消回调
 *
 * 上报参数（`da_show_specific_app_popup`）：
 * - `package_name` 包名
 * - `clone_name`   实例名
 * - `zone`         uid（大空间号）
 * - `content`      命中的服务器配置文案
 */
object AppTipDialogHelper {

    /**
     * 基于 [AppInfo2] 显示提示弹窗，命中后自动上报 EventTracker。
     */
    @JvmStatic
    fun showTipOrInvoke(context: Context, appInfo: AppInfo2, callback: () -> Unit) {
        val pkg = appInfo.packageName
        // The plugin directory is derived from the package name, because AppInfo2 supplies no path
        // here.
        val path = ApkPathHelper.getPluginDir(context, pkg)
        // Zone 0 is passed, which matches the zero reported by buildPackageParams.
        val bean = StartAppNoticeHelper.checkNeedNotice(context, pkg, 0, path)
        if (bean != null) {
            // Passes the still_add text where launchWithTip passes null, and passes null for the
            // cancel listener, so this path has no cancel branch of its own.
            val dialog = StartAppNoticeHelper.showNoticeDialog(
                context, bean,
                appInfo.packageName,
                context.getString(R.string.still_add),
                object : StartAppNoticeHelper.ClickCallback { override fun onClick() = callback() },
                null
            )
            if (dialog != null) {
                dialog.show()
                // Tracking happens only after a dialog was actually shown.
                EventTracker.trackEvent("da_show_specific_app_popup") { buildPackageParams(appInfo, bean) }
            }
            // This return keeps callback from running immediately once a tip matched.
            return
        }
        // No tip matched, so the caller continues directly.
        callback()
    }

    /**
     * 从 [AppInfo2] 构建上报参数，`zone` 固定为 `0`。
     */
    private fun buildPackageParams(appInfo: AppInfo2, bean: StartAppConfigBean.DataBean.TipBean) = mapOf(
        "package_name" to appInfo.packageName,
        "clone_name" to appInfo.appName,
        "zone" to 0,
        "content" to bean.tipContent
    )

    /**
     * 从 [AppInfo] 构建上报参数。
     *
     * `zone` 取 [AppInfo.uid]（大空间号）。
     */
    private fun buildAppParams(info: AppInfo, bean: StartAppConfigBean.DataBean.TipBean) = mapOf(
        "package_name" to info.appPackageName,
        "clone_name" to info.appName,
        "zone" to info.uid,
        "content" to bean.tipContent
    )

    /**
     * 启动场景专用：基于 [AppInfo] 显示提示，命中后自动上报 EventTracker。
     *
     * 需要额外提供成功/取消回调，用于启动流程的分支控制。
     */
    fun launchWithTip(context: Context, appInfo: AppInfo, startCallback: () -> Unit, cancelCallback: () -> Unit) {
        val pkg = appInfo.appPackageName
        val uid = appInfo.uid
        val path = appInfo.path
        // Unlike the AppInfo2 variant, this uses the instance's own uid and path.
        val bean = StartAppNoticeHelper.checkNeedNotice(context, pkg, uid, path)
        if (bean != null) {
            val dialog = StartAppNoticeHelper.showNoticeDialog(
                context, bean,
                appInfo.appPackageName,
                null,
                object : StartAppNoticeHelper.ClickCallback { override fun onClick() = startCallback() },
                object : StartAppNoticeHelper.CancelCallback { override fun onCanceled() = cancelCallback() }
            )
            if (dialog != null) {
                dialog.show()
                EventTracker.trackEvent("da_show_specific_app_popup") { buildAppParams(appInfo, bean) }
            }
            return
        }
        // No tip matched, so the launch proceeds without any prompt.
        startCallback()
    }

}
