/*
 * Handles type 6 pushes by choosing one package and auto-starting it away from the main thread.
 * The handle method only checks the type, queues autoLaunch on the IO executor and returns at
 * once. So its result never shows whether anything was launched. The autoLaunch method merges
 * visible, recommended, downloaded and obb-cached packages, prefers one that is also in the
 * preferred list, registers it in the app list and starts it.
 */
package app.push.action

import android.content.Context
import android.content.pm.ApplicationInfo
import app.applist.AppListManager
import app.manager.AppInfo2
import app.util.text.orDefault
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.AutoStartLauncher
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.PackageFilterUtil
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.RecommendListUtil

/**
 * Handles type=6: recommend game notification.
 *
 * Behavior: automatically launches a recommended app in the background.
 * Does NOT start PushLandingActivity — this is a silent background action.
 */
class RecommendHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        return pushData.type == 6
    }

    override fun handle(context: Context, pushData: PushData): Boolean {
        if (!matches(context, pushData)) return false

        // True is returned before autoLaunch runs, so a failed or empty search is never reported
        // back.
        AsyncExecutor.executeIo { autoLaunch(context) }
        return true
    }

    /**
     * Set `+` keeps insertion order, so the shuffled visible packages lead the candidates. For
     * example, with preferred [a, b] and candidates {x, b, a}, the intersection keeps preferred
     * order and picks a. With no overlap it falls back to x.
     */
    private fun autoLaunch(context: Context) {
        // 1. 已下载应用的包名列表
        val installApkList = app.downloaded.AppListManager.getInstance(context)
            .getMDownloadedAppList(-2, 0)
            .map { it.packageName }

        // 2. 优先列表
        val preferredPackages = RecommendListUtil.getPreferredPackages(context)
        // 3. 推荐列表
        val recommendPackages = RecommendListUtil.getRecommendPackages(context)
        // 4. obb 列表
        val obbPackages = ObbUtil.loadCachedObbList(context)

        // 5. 合并候选集合（打乱后的包名 + 推荐列表 + 已下载列表 + obb 列表）
        val candidates = PackageFilterUtil.getVisiblePackageNames(context).shuffled().toSet() +
            recommendPackages.toSet() + installApkList.toSet() + obbPackages.toSet()

        // 6. 优先取同时在优先列表中的一项，否则取候选集合的第一项
        val candidateApp = preferredPackages.intersect(candidates).firstOrNull()
            .orDefault(candidates.firstOrNull())
        StringBuilder().append("handIntent: find end candidateApp = ").append(candidateApp)
        // 7. 启动 app
        candidateApp?.let { pkg ->
            val applicationInfo: ApplicationInfo? = PackageUtil.getApplicationInfo(context, pkg)
            // If no ApplicationInfo is found for the chosen package, nothing is recorded or
            // launched.
            applicationInfo?.let {
                val item = AppInfo2.fromApplicationInfo(context, it)
                // The record goes into the app list file, and the update broadcast is sent, before
                // the app is auto-started.
                AppListManager.getInstance().init(context)
                    .addToAppListFile2(item.toApkRecord(0, PackageUtil.getApkSourcePath(context, pkg)), false)
                AppSavePathManager.sendUpdateBroadcast(context, 0)
                AutoStartLauncher.autoStartAppInfo(context, item.toAppRecord(context, 0), "notification_auto")
            }
        }
    }

    companion object;
}
