package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.main.SharedPrefs;
import com.galtenor.app.util.JsonUtil;
import com.galtenor.kxqp.model.ActivityInfo;

import java.util.List;

public class ActivityIconUtil {
    private static List<ActivityInfo> cachedActivities;

    /**
     * 查询活动
     */
    public static void queryActivity(Context context) {
        // Only logs.
        LogUtil.logInfo("ActivityIconUtil", "queryActivity: ");
    }

    /**
     * 读取活动配置信息
     */
    private static String readActivityConfigJson (Context context) {
        // Returns "" when no config has been saved.
        String json = SharedPrefs.getString(context, "activity_config", "activity_info_json", "");
        return json;
    }

    /**
     * 比较两份活动信息
     */
    public static boolean isSameActivityList(List<ActivityInfo> local, List<ActivityInfo> remote) {
        return ListUtil.listsDiffer(local, remote);
    }

    public static List<ActivityInfo> getActivityList(Context context) {
        // Parsed once and kept for the life of the process. Later writes to the preference are not
        // picked up.
        if (cachedActivities == null) {
            String localDataString = readActivityConfigJson(context);
            cachedActivities = JsonUtil.fromJsonType(localDataString, new com.google.gson.reflect.TypeToken<List<ActivityInfo>>() { }.getType());
            cachedActivities = ListUtil.nonEmptyOrEmptyList(cachedActivities);
        }

        return cachedActivities;
    }

    /**
     * 小红点控制
     */
    public static void setNoticePointShown(Context context, int position) {
        // Each position has its own key. The point counts as shown until this stores false.
        SharedPrefs.putBoolean2(context, "activity_config", "activity_show_notice_point_" + position, false);
    }

    public static boolean isNoticePointShown(Context context, int position) {
        return SharedPrefs.getBoolean(context, "activity_config", "activity_show_notice_point_" + position, true);
    }
}
