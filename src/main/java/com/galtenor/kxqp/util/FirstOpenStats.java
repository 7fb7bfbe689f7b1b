/*
 * Reports how long the first add and first launch of a dual-open app take, as a three-step chain
 * kept in the "statistic_flag" preferences. onPackageAdded reads "first_add_start_time" and stores
 * "first_add_end_time". onPackageAddFinished turns that into "first_start_time", and
 * onPackageStarted consumes it and calls clearFirstAdd. Each step removes the key it read, so it
 * reports at most once, and does nothing if the step before has not run. Every entry point is
 * gated by isFirstAdd and does its work through AsyncExecutor.executeIo.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import app.prefs.SpManager;

import stat.StatReporter;

/**
 * 首次打开统计信息工具类
 * 用于统计首次添加和首次启动双开应用的耗时
 */
public class FirstOpenStats extends FirstLaunchStats {

    /**
     * 添加应用的通知
     * @param context
     * @param gameId 游戏id
     * @param thirdItemId 唯一的插件id
     */
    public static void onPackageAdded(Context context, int gameId, String thirdItemId) {
        // Only the gate runs on the caller's thread; the preference reads, writes and the report
        // are handed to AsyncExecutor.executeIo.
        if (isFirstAdd(context)) {
            AsyncExecutor.executeIo(() -> reportAddTiming(context, gameId, thirdItemId));
        }
    }

    /**
     * 启动应用的通知
     * @param context
     * @param gameId 游戏id
     * @param thirdItemId 唯一的插件id
     * @param exitCode 退出码
     */
    public static void onPackageStarted(Context context, int gameId, String thirdItemId, int exitCode) {
        // exitCode is passed through unchanged; reportStartTiming uses it only to decide whether
        // to send an event.
        if (isFirstAdd(context)) {
            AsyncExecutor.executeIo(() -> reportStartTiming(context, exitCode, gameId, thirdItemId));
        }
    }

    /**
     * Middle step of the chain: it must follow onPackageAdded, otherwise "first_add_end_time"
     * reads as 0 and nothing is reported.
     */
    public static void onPackageAddFinished(Context context, int gameId, String thirdItemId) {
        if (isFirstAdd(context)) {
            AsyncExecutor.executeIo(() -> reportAddFinishTiming(context, gameId, thirdItemId));
        }
    }

    /**
     * A stored value of 0 is the default and means no add is being timed. For example, a start of
     * 1000 and a current time of 4500 sends 3500 ms and stores 4500 as the add end time.
     */
    private static void reportAddTiming(Context context, int gameId, String thirdItemId) {
        long addStartTime  = SpManager.getSpLong(context, "statistic_flag", "first_add_start_time", 0);
        if (addStartTime != 0 ) {
            long currentTime = System.currentTimeMillis();
            // The start marker is removed before sending, so a repeated call finds 0 and reports
            // nothing.
            SpManager.removeSpValue(context, "statistic_flag", "first_add_start_time");
            SpManager.putSpLong(context, "statistic_flag", "first_add_end_time", currentTime);
            StatReporter.getInstance().newEvent()
                    .setName("首次添加双开应用计时").setId(94000)
                    .setParams(AppReportUtil.buildAppReportWithTime(context, gameId, thirdItemId, currentTime - addStartTime))
                    .build().send(context);
            AnalyticsTracker.setUserProperty("first_add_package", thirdItemId);
        }
    }

    /**
     * The marker and the first-add state are cleared even when exitCode is negative, so a failed
     * first launch ends the chain without an event.
     */
    private static void reportStartTiming(Context context, int exitCode, int gameId, String thirdItemId) {
        long startTime = SpManager.getSpLong(context, "statistic_flag", "first_start_time", 0);
        if (startTime != 0) {
            SpManager.removeSpValue(context, "statistic_flag", "first_start_time");
            clearFirstAdd(context);
            if (exitCode >= 0) {
                long currentTime = System.currentTimeMillis();
                StatReporter.getInstance().newEvent()
                        .setName("首次启动双开应用计时(从启动到启动完成)").setId(111000)
                        .setParams(AppReportUtil.buildAppReportWithTime(context, gameId, thirdItemId, currentTime - startTime))
                        .build().send(context);
            }
        }
    }

    private static void reportAddFinishTiming(Context context, int gameId, String thirdItemId) {
        long addEndTime  = SpManager.getSpLong(context, "statistic_flag", "first_add_end_time", 0);
        if (addEndTime != 0 ) {
            long currentTime = System.currentTimeMillis();
            SpManager.removeSpValue(context, "statistic_flag", "first_add_end_time");
            // This timestamp starts the measurement that reportStartTiming finishes.
            SpManager.putSpLong(context, "statistic_flag", "first_start_time", currentTime);
            StatReporter.getInstance().newEvent()
                    .setName("首次启动双开应用计时(从添加完成到启动)").setId(95000)
                    .setParams(AppReportUtil.buildAppReportWithTime(context, gameId, thirdItemId, currentTime - addEndTime))
                    .build().send(context);
            AnalyticsTracker.setUserProperty("first_open_package", thirdItemId);
        }
    }
}
