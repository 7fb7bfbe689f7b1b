/*
 * Records which entry point an app was opened from. Each public method hands its work to the io
 * pool of ThreadPoolManager, so building the report string and sending the statistic happen off
 * the caller's thread and the call returns at once.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import app.manager.AppInfo;
import com.app.main.StatisticsBuilder;

public class AppLaunchUtil {

    public static void launchAppAsync(Context context, AppInfo appInfo, boolean fromDesktop) {
        ThreadPoolManager.executeIo(() -> reportLaunchSource(context, appInfo, fromDesktop));
    }

    /**
     * Builds the report with false as its last flag, then sends one immediate statistic. The two
     * branches differ only in description and priKey2, which is 2 for a desktop shortcut and 1
     * otherwise.
     */
    private static void reportLaunchSource(Context context, AppInfo appInfo, boolean fromDesktop) {
        String report = AppReportUtil.buildAppReportString(context, appInfo, fromDesktop, false);
        if (fromDesktop) {
            StatisticsBuilder.create()
                    .reset()
                    .description("在桌面快捷方式启动应用")
                    .priKey1(6000)
                    .priKey2(2)
                    .stringKey1(report)
                    .buildImmediate(context);
        } else {
            StatisticsBuilder.create()
                    .reset()
                    .description("在主界面启动应用")
                    .priKey1(6000)
                    .priKey2(1)
                    .stringKey1(report)
                    .buildImmediate(context);
        }
    }

    public static void launchAppFromMain(Context context, AppInfo appInfo) {
        ThreadPoolManager.executeIo(() -> reportMainLaunch(context, appInfo));
    }

    /**
     * Sends the same keys as the non-desktop branch of reportLaunchSource, but takes its report
     * from buildAppReportWithType.
     */
    private static void reportMainLaunch(Context context, AppInfo appInfo) {
        StatisticsBuilder.create()
                .reset()
                .description("在主界面启动应用")
                .priKey1(6000)
                .priKey2(1)
                .stringKey1(AppReportUtil.buildAppReportWithType(context, appInfo, true))
                .buildImmediate(context);
    }
}
