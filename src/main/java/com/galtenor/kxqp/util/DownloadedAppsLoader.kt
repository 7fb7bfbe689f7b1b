/*
 * Passes a list of AppInfo to StartupHotAppListUtil.getRecommendAppInfoList along with a callback
 * typed to take List<AppInfo2>. fetchDownloadedAppInfos supplies the AppListManager
 * downloaded-apps list as that input.
 */
package com.galtenor.kxqp.util

import android.content.Context
import app.downloaded.AppListManager
import app.manager.AppInfo
import app.manager.AppInfo2

object DownloadedAppsLoader {

    @JvmStatic
    fun fetchAppInfos(
        context: Context,
        appInfoList: List<AppInfo>,
        callback: (List<AppInfo2>) -> Unit
    ) {
        StartupHotAppListUtil.getRecommendAppInfoList(context, appInfoList, callback)
    }

    @JvmStatic
    fun fetchDownloadedAppInfos(
        context: Context,
        callback: (List<AppInfo2>) -> Unit
    ) {
        AppListManager.getInstance(context).downloadedApps.let {
            fetchAppInfos(context, it, callback)
        }
    }

}
