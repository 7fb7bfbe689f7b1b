/*
 * Handles push type 6 by choosing one locally present app and then adding and launching it. On the
 * io pool it gathers several package lists: those from getMDownloadedAppList, the recommend list,
 * the blacklist and the obb list. It removes the excluded packages from the local list and prefers
 * a recommended survivor. It then writes the app into the app list, broadcasts an update and
 * auto-starts it.
 */
package com.galtenor.kxqp.push.action

import android.content.Context

import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.AppStartUtil
import com.galtenor.kxqp.util.AppUpdateUtil
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.RecommendListUtil
import com.galtenor.kxqp.util.ThreadPool
import com.base.core.AppListManager
import com.base.core.common.RecommendAppInfo

import extension.getOrElse

class ToAddAndStartApp : Action {

    companion object {
        private const val TAG = "ToAddAndStartApp"
    }

    override fun match(context: Context, data: PushData): Boolean {
        return data.type == 6
    }

    override fun handIntent(context: Context, data: PushData): Boolean {
        return if (match(context, data)) {
            // The work runs asynchronously, so handIntent returns true as soon as the type
            // matches, even if no candidate is found later.
            ThreadPool.io {
                LogUtil.d(TAG, "handIntent: find start")
                val installList = InitialData.getInstance(context)
                    .getMDownloadedAppList(-2, 0, false)
                    .map { it.appPackageName }
                val recommendList = RecommendListUtil.getRecommendList(context)
                val blacklist = RecommendListUtil.getBlackList(context)
                val obbList = ObbUtil.getObbList(context)
                // Shuffling before toSet randomizes which app comes first, since the resulting set
                // keeps insertion order and set minus preserves it. For example, local [a, b, c]
                // shuffled to [c, a, b] minus blacklist {b} leaves [c, a].
                val localList = AppUtil.getRunTimeLocalList(context)
                    .shuffled()
                    .toSet() - blacklist.toSet() - installList.toSet() - obbList.toSet()

                // intersect keeps recommendList's order, so the first recommended app that
                // survived filtering is chosen. If no recommended app survives, the first entry of
                // the shuffled local set is used. When that set is empty, the candidate is null.
                val candidateApp = recommendList.intersect(localList)
                    .firstOrNull().getOrElse(localList.firstOrNull())

                LogUtil.d(TAG, "handIntent: find end candidateApp = $candidateApp")

                // A null candidate or missing application info ends the task without adding or
                // starting anything.
                val applicationInfo = AppUtil.getApplicationInfo(context, candidateApp ?: return@io )
                    ?: return@io

                val recommendAppInfo = RecommendAppInfo.buildAppInfo(context, applicationInfo)

                AppListManager.getInstance().setContext(context).addToAppListFileDirect(
                    recommendAppInfo.toGameDetailForNormal(
                        0, AppUtil.getInstalledApkPath(
                            context,
                            candidateApp
                        )
                    ), false
                )

                AppUpdateUtil.sendBroadcastToUpdateApp(context, 0)

                AppStartUtil.autoStartApp(
                    context,
                    recommendAppInfo.toEInfoForNormal(context, 0)
                )


            }
            true
        } else {
            false
        }
    }

}
