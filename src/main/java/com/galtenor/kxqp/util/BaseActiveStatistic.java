/*
 * Tracks first-use state in the "statistic_flag" preferences, using two lazily cached Boolean
 * flags. firstInTime marks the install as new. isFirst requires both the first_add flag (default
 * true) and a nonzero first_in_time. setNotFirst ends the first phase, after which
 * firstAddStartTime stops recording.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.runtime.core.util.SharedPrefsUtil;

/**
 * @Desc ：活跃与统计的管理类
 */
public class BaseActiveStatistic {
    protected static Boolean isFirst;
    protected static Boolean isNew;
    private static final String TAG = BaseActiveStatistic.class.getSimpleName();
    public static void firstInTime(Context context){
        SharedPrefsUtil.setLongSpValue(context, "statistic_flag", "first_in_time", System.currentTimeMillis());
        isNew = true;
        // Cleared so the next isFirst call reads preferences again, now with isNew true.
        isFirst = null;
    }

    public static boolean isFirst(Context context){
        if (isFirst != null)return isFirst;
        isFirst = SharedPrefsUtil.getBooleanSpValue(
                context, "statistic_flag", "first_add", true) && isNew(context);
        return isFirst;
    }

    public static boolean isNew(Context context){
        if (isNew != null)return isNew;
        isNew = SharedPrefsUtil.getLongSpValue(
                context, "statistic_flag", "first_in_time", 0) != 0;
        return isNew;
    }

    public static void firstAddStartTime(Context context){
        if (isFirst(context)){
            final String time = "first_add_start_time";
            SharedPrefsUtil.setLongSpValue(context, "statistic_flag", time, System.currentTimeMillis());
        }
    }

    /**
     * Updates the cache as well, so later checks return false without reading preferences.
     */
    public static void setNotFirst(Context c){
        SharedPrefsUtil.setBooleanSpValue(c, "statistic_flag", "first_add", false);
        isFirst = false;
    }



}
