/*
 * Records first-launch statistics in the "statistic_flag" preference store and caches two derived
 * flags in static fields so that repeated checks skip the store. isFirstIn is true once a nonzero
 * first_in_time has been saved. isFirstAdd requires both the first_add flag (default true) and
 * isFirstIn. recordFirstInTime saves that time and drops the isFirstAdd cache, and clearFirstAdd
 * turns first_add off.
 */
package com.galtenor.app.util;

import android.content.Context;

import prefs.PrefsUtil;

public class FirstLaunchStats {
    /**
     * Null means the value has not yet been read from preferences.
     */
    protected static Boolean firstAddCache = null;

    protected static Boolean firstInCache = null;

    public static void recordFirstAddStartTime(Context context) {
        // Writes only while isFirstAdd is true, so nothing is stored before recordFirstInTime or
        // after clearFirstAdd.
        if (isFirstAdd(context)) {
            PrefsUtil.putLong(context, "statistic_flag", "first_add_start_time", System.currentTimeMillis());
        }
    }

    public static void recordFirstInTime(Context context) {
        PrefsUtil.putLong(context, "statistic_flag", "first_in_time", System.currentTimeMillis());
        // firstInCache is updated here, and firstAddCache is reset so that it is computed again
        // on the next read.
        firstInCache = true;
        firstAddCache = null;
    }

    public static boolean isFirstAdd(Context context) {
        if (firstAddCache != null) {
            return firstAddCache.booleanValue();
        }
        firstAddCache = Boolean.valueOf(PrefsUtil.getBoolean(context, "statistic_flag", "first_add", true));
        // Example: first_add is unset, so it defaults to true, but no first_in_time has been
        // saved, so the result is false; this cached false stays until recordFirstInTime clears
        // it.
        firstAddCache = Boolean.valueOf((firstAddCache.booleanValue() && isFirstIn(context)));
        return firstAddCache.booleanValue();
    }

    public static boolean isFirstIn(Context context) {
        if (firstInCache != null) {
            return firstInCache.booleanValue();
        }
        firstInCache = Boolean.valueOf((PrefsUtil.getLong(context, "statistic_flag", "first_in_time", 0L) != 0L));
        return firstInCache.booleanValue();
    }

    public static void clearFirstAdd(Context context) {
        PrefsUtil.putBoolean(context, "statistic_flag", "first_add", false);
        firstAddCache = false;
    }
}
