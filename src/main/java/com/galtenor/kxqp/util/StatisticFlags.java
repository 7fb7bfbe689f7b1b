/*
 * Keeps two statistic flags in the statistic_flag preferences, each with an in-memory Boolean
 * cache where null means not yet read. markFirstInTime stores the timestamp and drops the firstAdd
 * cache so isFirstAdd recomputes. isFirstAdd is true only while first_add has not been set false
 * and a first-in time exists. clearFirstAdd writes false, which ends that state.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.main.common.SharedPrefs;

/**
 * 统计上报相关类标志
 */
public class StatisticFlags {
    protected static Boolean firstInTime;
    protected static Boolean firstAdd;

    public static void markFirstInTime(Context context) {
        SharedPrefs.putLong2(context, "statistic_flag", "first_in_time", System.currentTimeMillis());
        firstInTime = true;
        // Reset because isFirstAdd depends on isFirstInTimeSet, which just changed.
        firstAdd = null;
    }

    public static boolean isFirstAdd(Context context) {
        if (firstAdd != null) {
            return firstAdd;
        }
        firstAdd = SharedPrefs.getBoolean(context, "statistic_flag", "first_add", true) &&
                isFirstInTimeSet(context);
        return firstAdd;
    }

    /**
     * 是否标记过一开始的时间
     */
    public static boolean isFirstInTimeSet(Context context) {
        if (firstInTime != null) {
            return firstInTime;
        }
        // A stored 0 counts as unset.
        firstInTime = SharedPrefs.getLong(context, "statistic_flag", "first_in_time", 0L) != 0L;
        return firstInTime;
    }

    public static void startFirstAddTimer(Context context) {
        // Records the start time only while the first-add state holds.
        if (isFirstAdd(context)) {
            SharedPrefs.putLong2(context, "statistic_flag", "first_add_start_time",
                    System.currentTimeMillis());
        }
    }

    public static void clearFirstAdd(Context context) {
        SharedPrefs.putBoolean2(context, "statistic_flag", "first_add", false);
        firstAdd = false;
    }
}
