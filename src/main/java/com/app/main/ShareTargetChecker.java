/*
 * Reports through a Boolean callback whether any installed app can receive a system share.
 * checkShareTargets asks BroadcastHelper for user ids and hands them to matchTargets. matchTargets
 * resolves the ACTION_SEND activities for each user and compares their package names with the
 * installed list. Both outcomes reach the callback through ThreadPoolManager.postMain.
 */
package com.app.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ads.callback.ResultCallback;
import com.galtenor.kxqp.util.ThreadPoolManager;

import java.util.List;

public class ShareTargetChecker {

    /**
     * 分享功能
     * 检查已安装的应用中是否有系统分享的目标
     */

    public static void checkShareTargets(Context context, List<AppInfo> installedApplist, ResultCallback<Boolean> resultCallback) {
        try {
            // An exception from the query posts false; otherwise matchTargets posts the one result.
            BroadcastHelper.getInstance().queryUserIds(tempUserIdList -> matchTargets(context, installedApplist, resultCallback, tempUserIdList));
        } catch (Exception ignored) {
            // 兜底操作，return false
            postReportFalse(resultCallback);
        }
    }

    /**
     * Stops at the first match. Example: if user 0 resolves a share activity whose package equals
     * an installed entry's package, true is posted and no later user is queried.
     */
    private static void matchTargets(Context context, List<AppInfo> installedApplist, ResultCallback<Boolean> resultCallback, List<Integer> tempUserIdList) {
        // 系统分享的 intent
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");

        for (int tempUserId : tempUserIdList) {
            // 获取系统分享列表中的activity元素
            List<ResolveInfo> systemShareApplicationInfos = BroadcastHelper.getInstance().resolveActivities(context, tempUserId, sharingIntent);
            if (systemShareApplicationInfos != null && systemShareApplicationInfos.size() > 0) {
                for (ResolveInfo info : systemShareApplicationInfos) {
                    // 遍历一个个元素判断pkg是否命中
                    if (info != null && info.resolvePackageName != null) {
                        for (AppInfo appInfo : installedApplist) {
                            // 找到第一个即可退出
                            if (appInfo != null && info.resolvePackageName.equals(appInfo.getAppPackageName())) {
                                postReportTrue(resultCallback);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when nothing matched, which includes an empty user id list.
        postReportFalse(resultCallback);
    }


    /**
     * 在主线程返回结果
     *
     * @param resultCallback 回调函数
     */
    private static void postReportTrue(ResultCallback<Boolean> resultCallback) {
        ThreadPoolManager.postMain(() -> {
            resultCallback.onResult(true);
        });

    }

    private static void postReportFalse(ResultCallback<Boolean> resultCallback) {
        ThreadPoolManager.postMain(() -> {
            resultCallback.onResult(false);
        });
    }

}
