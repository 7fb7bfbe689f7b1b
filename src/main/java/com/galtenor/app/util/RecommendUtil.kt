/*
 * Builds up to three recommended apps, but only when every given app is a preset one; otherwise it
 * returns an empty list. Candidates are filtered and converted on a background thread, and the
 * callback always runs on the main thread.
 */
package com.galtenor.app.util

import android.content.Context
import app.illustration.AppInfo
import app.illustration.AppInfo2
import download.DownloadedAppManager
import extensions.CoroutineLauncher

object RecommendUtil {

    // Recommendations are only offered when every given app is a preset one
    @JvmStatic
    fun getRecommendAppInfoList(
        context: Context, eInfoList: List<AppInfo>, callback: (List<AppInfo2>) -> Unit
    ) {
        // An empty list has no non-preset app, so it also gives 3.
        val num = if (eInfoList.any { !it.isPreset() }) 0 else 3
        if (num > 0) {
            ThreadUtil.runOnBackground {
                collectRecommendApps(
                    context = context, num = num, callback = callback
                )
            }
        } else {
            CoroutineLauncher.launchOnMain { callback(arrayListOf()) }
        }
    }

    @JvmStatic
    fun getDownloadedRecommendList(context: Context, callback: (List<AppInfo2>) -> Unit) {
        val downloadApps = DownloadedAppManager.getInstance(context).getDownloadedAppList()
        getRecommendAppInfoList(context, downloadApps, callback)
    }

    private fun collectRecommendApps(
        context: Context, num: Int, callback: (List<AppInfo2>) -> Unit
    ) {
        val downloadedApps = DownloadedAppManager.getInstance(context).getDownloadedAppListByType(1)
        // The sequence is lazy, so it stops after the first three packages that pass every check.
        // A package passes if it is not installed, is not among the downloaded type-1 apps,
        // resolves to package info and is not excluded.
        var result = RecommendListUtil.getRecommendList(context).asSequence().filter { pkg ->
            val installed = InstallUtil.isInstalled(context, pkg)
            !installed && downloadedApps.find { pkg == it.getPkgName() } == null
        }.mapNotNull { pkg ->
            AppPackageUtils.getPackageInfo(context, pkg)?.applicationInfo
        }.filter {
            !PackageSupportCache.isExcluded(context, it)
        }.map {
            AppInfo2.fromApplicationInfo(context, it)
        }.take(num).toMutableList()
        CoroutineLauncher.launchOnMain { callback(result) }
    }
}
