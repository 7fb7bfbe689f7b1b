/*
 * Records app launches as statistics events off the calling thread: each method queues a task on
 * ThreadPool's IO pool, builds a JSON description of the launched app inside it, and sends one
 * event at once under primary key 6000.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.host.launcher.core.AppLaunchInfo;

public class StartStatisticUtil {

    /**
     *  统计应用启动, 区分桌面快捷方式启动与主界面启动
     */
    public static void startStatistic(final Context mContext, final AppLaunchInfo invokeInfo, boolean onlyLaunch) {
        ThreadPool.io(() -> {
            // The JSON is built inside the task, so collecting app info never blocks the caller;
            // onlyLaunch goes into the JSON and also picks the branch below.
            String appJsonFromDesktop = AppInfoJsonBuildUtil.getAppInfoJson(mContext, invokeInfo, onlyLaunch, false);
            // Desktop-shortcut launches are tagged with secondary key 2; the else branch tags
            // main-screen launches with key 1.
            if (onlyLaunch) {
                StatisticsBuilder.getInstance()
                        .builder()
                        .setDescription("在桌面快捷方式启动应用")
                        .setPriKey1(6000)
                        .setPriKey2(2)
                        .setStringKey1(appJsonFromDesktop)
                        .buildImmediate(mContext);
            } else {
                StatisticsBuilder.getInstance()
                        .builder()
                        .setDescription("在主界面启动应用")
                        .setPriKey1(6000)
                        .setPriKey2(1)
                        .setStringKey1(appJsonFromDesktop)
                        .buildImmediate(mContext);
            }
        });
    }

    /**
     *  自启动应用时的启动统计
     */
    public static void autoStartStatistic(final Context context, final AppLaunchInfo invokeInfo) {
        ThreadPool.io(() -> {
            String appJsonForAutoStart = AppInfoJsonBuildUtil.getAppInfoJsonForAutoStart(context, invokeInfo, true);
            // Auto-starts reuse the main-screen description and secondary key 1, so the keys alone
            // do not separate them from main-screen launches.
            StatisticsBuilder.getInstance()
                    .builder()
                    .setDescription("在主界面启动应用")
                    .setPriKey1(6000)
                    .setPriKey2(1)
                    .setStringKey1(appJsonForAutoStart)
                    .buildImmediate(context);
        });
    }

}
