/*
 * Measures three chained intervals of the first add-and-launch flow, and reports each one only
 * while isFirstAdd holds. Timestamps pass between the stages through the "statistic_flag"
 * preferences. The add stage consumes first_add_start_time and writes first_add_end_time; the
 * start stage consumes that and writes first_start_time; the launch stage consumes
 * first_start_time and clears the first-add flag. Each stage removes its input key, so it reports
 * at most once per stored timestamp, and a stage whose predecessor never ran does nothing. All of
 * the work runs on the IO pool.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.main.core.EventTracker;
import com.app.main.core.SharedPrefs;

public class FirstStartStatistics extends StatisticFlags {

    //第一次添加时启动计时
    public static void reportFirstAddStart(final Context context, final int accountId, final String packageName) {
        if (isFirstAdd(context)) {
            ThreadPoolManager.executeIo(() -> reportFirstAddDuration(context, accountId, packageName));
        }
    }

    private static void reportFirstAddDuration(Context context, final int accountId, final String packageName) {
        long start = SharedPrefs.getLong(context, "statistic_flag", "first_add_start_time", 0);
        // A zero value means the key is absent or already consumed, so the stage is skipped. For
        // example, a start stored at 1000 and a current time of 4500 report a duration of 3500 ms.
        if (start != 0) {
            long end = System.currentTimeMillis();
            // The start key is removed before reporting so a repeated call cannot report twice.
            // The end time written next becomes the input for reportFirstStartAfterAdd.
            SharedPrefs.remove2(context, "statistic_flag", "first_add_start_time");
            SharedPrefs.putLong2(context, "statistic_flag", "first_add_end_time", end);
            EventTracker.create().reset().
                    description("首次添加双开应用计时").priKey1(94000).prepare(
                    AppReportUtil.buildAppReportWithTime(context, accountId, packageName, end - start)
                    ).buildImmediate(context);
        }
    }

    //添加安装完成后的首次启动计时
    public static void reportFirstStart(final Context context, final int accountId, final String packageName) {
        if (isFirstAdd(context)) {
            ThreadPoolManager.executeIo(() -> reportFirstStartAfterAdd(context, accountId, packageName));
        }
    }

    private static void reportFirstStartAfterAdd(Context context, final int accountId, final String packageName) {
        long firstAddEnd = SharedPrefs.getLong(context, "statistic_flag", "first_add_end_time", 0);
        if (firstAddEnd != 0) {
            long firstStart = System.currentTimeMillis();
            SharedPrefs.remove2(context, "statistic_flag", "first_add_end_time");
            SharedPrefs.putLong2(context, "statistic_flag", "first_start_time", firstStart);
            EventTracker.create().reset().
                    description("首次启动双开应用计时(从添加完成到启动)").priKey1(95000).prepare(
                    AppReportUtil.buildAppReportWithTime(context, accountId, packageName, firstStart - firstAddEnd)
            ).buildImmediate(context);
        }
    }

    //应用启动完成计时
    public static void reportFirstLaunch(final Context context, final int accountId, final String packageName, final int launchResult) {
        if (isFirstAdd(context)) {
            ThreadPoolManager.executeIo(() -> reportLaunchComplete(context, launchResult, accountId, packageName));
        }
    }

    private static void reportLaunchComplete(Context context, final int launchResult, final int accountId, final String packageName) {
        long firstStart = SharedPrefs.getLong(context, "statistic_flag", "first_start_time", 0);
        if (firstStart != 0) {
            SharedPrefs.remove2(context, "statistic_flag", "first_start_time");
            // The first-add flag is cleared even when the launch failed. After that, no later call
            // to any of the three report methods passes its isFirstAdd check.
            clearFirstAdd(context);
            // Only a launchResult of 0 produces the duration event. Any other result ends the
            // sequence without reporting.
            if (launchResult == 0) {
                long launchedEnd = System.currentTimeMillis();
                EventTracker.create().reset().
                        description("首次启动双开应用计时(从启动到启动完成)").priKey1(111000).prepare(
                            AppReportUtil.buildAppReportWithTime(context, accountId, packageName, launchedEnd - firstStart)
                        ).buildImmediate(context);
            }
        }
    }
}
