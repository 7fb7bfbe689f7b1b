/*
 * Tracks first-launch statistics in the statistic_flag preferences, caching the two derived flags
 * in static fields so prefs are read at most once until a writer updates a cache.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import app.prefs.SpManager;

public class FirstLaunchStats {
    protected static Boolean firstAddCache;
    protected static Boolean firstInCache;

    public static void recordFirstAddStartTime(Context ctx) {
        // Writes the start time on every call while the first-add state holds, so the last call
        // before clearFirstAdd wins.
        if (isFirstAdd(ctx)) {
            SpManager.putSpLong(ctx, "statistic_flag", "first_add_start_time", System.currentTimeMillis());
        }
    }

    public static void recordFirstInTime(Context ctx) {
        SpManager.putSpLong(ctx, "statistic_flag", "first_in_time",
                System.currentTimeMillis());
        // Keeps the cache in step with the time just written, so isFirstIn returns true without
        // rereading prefs, and drops a first-add result computed before it.
        firstInCache = Boolean.TRUE;
        firstAddCache = null;
    }

    public static boolean isFirstAdd(final Context ctx) {
        if (firstAddCache != null) {
            return firstAddCache;
        }
        boolean firstAdd = SpManager.getSpBoolean(ctx, "statistic_flag", "first_add", true);
        // First add needs the stored first_add flag, which defaults to true, and a recorded
        // first_in_time; for example, a fresh install with no first-in time gives false.
        firstAdd = firstAdd && isFirstIn(ctx);
        return firstAddCache = firstAdd;
    }

    public static boolean isFirstIn(final Context ctx) {
        if (firstInCache != null) {
            return firstInCache;
        }
        long firstInTime = SpManager.getSpLong(ctx, "statistic_flag", "first_in_time", 0L);
        return firstInCache = firstInTime != 0;
    }

    public static void clearFirstAdd(final Context ctx) {
        SpManager.putSpBoolean(ctx, "statistic_flag", "first_add", false);
        firstAddCache = Boolean.FALSE;
    }
}
