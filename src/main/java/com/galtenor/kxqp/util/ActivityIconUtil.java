/*
 * Stores the home grid's activity data in the "activity_config" preferences and reads it back.
 * queryActivity fetches the list from the server and overwrites the saved JSON.
 * getActivityInfoList parses that JSON again on every call. getActivityList parses it once into a
 * static cache that later queries do not refresh. The same preference file also keeps a clicked
 * flag per game id and a notice-point flag per position.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.main.SharedPrefs;
import com.galtenor.kxqp.model.ActivityInfo;
import com.galtenor.kxqp.model.ActivityInfoM;

import org.json.JSONObject;

import app.net.api.ApiClient;
import app.rx.DefaultErrorConsumer;
import app.util.text.ObservableKtKt;

import java.util.List;

public class ActivityIconUtil {
    private static List<ActivityInfo> cachedActivities;

    /**
     * 查询活动
     */
    public static void queryActivity(Context context) {
        LogUtil.logInfo("ActivityIconUtil", "queryActivity: ");
        // A successful answer replaces the stored list that getActivityInfoList reads.
        ObservableKtKt.subscribeSafely(ApiClient.getDefaultService().queryActivity(new JSONObject()), responseData -> {
            // Failed responses leave the previously stored JSON untouched, so readers keep seeing
            // the last good list.
            if (responseData.isSuccess()) {
                SharedPrefs.putString3(context, "activity_config", "activity_info_json", JsonUtils.INSTANCE.toJsonString(responseData.data));
            }
        }, DefaultErrorConsumer.INSTANCE);
    }

    /**
     * The activity icons of the home grid, as the last query stored them.
     */
    public static List<ActivityInfoM> getActivityInfoList(Context context) {
        // Nothing is cached here, so a list saved by a later queryActivity shows up on the next
        // call.
        List<ActivityInfoM> list = JsonUtils.INSTANCE.fromJson(readActivityConfigJson(context), new com.google.gson.reflect.TypeToken<List<ActivityInfoM>>() { }.getType());
        return ListUtil.nonEmptyOrEmptyList(list);
    }

    /**
     * An icon's GIF shows until the icon is clicked once.
     */
    public static boolean shouldShowGif(Context context, int gameId) {
        // The default of false means a game that was never clicked shows its GIF. markClicked
        // stores true for that game id, and from then on this returns false.
        return !SharedPrefs.getBoolean(context, "activity_config", "activity_clicked_" + gameId, false);
    }

    public static void markClicked(Context context, int gameId) {
        SharedPrefs.putBoolean2(context, "activity_config", "activity_clicked_" + gameId, true);
    }

    /**
     * 读取活动配置信息
     */
    private static String readActivityConfigJson (Context context) {
        return SharedPrefs.getString(context, "activity_config", "activity_info_json", "");
    }

    /**
     * 比较两份活动信息
     */
    public static boolean isSameActivityList(List<ActivityInfo> local, List<ActivityInfo> remote) {
        // Returns true only when ListUtil.listsDiffer reports no difference between the two lists.
        return !ListUtil.listsDiffer(local, remote);
    }

    public static List<ActivityInfo> getActivityList(Context context) {
        // The cache is filled on the first call for the life of the process. Stored JSON written
        // afterwards by queryActivity is not picked up here.
        if (cachedActivities == null) {
            String localDataString = readActivityConfigJson(context);
            cachedActivities = JsonUtils.fromJson(localDataString, new com.google.gson.reflect.TypeToken<List<ActivityInfo>>() { }.getType());
            cachedActivities = ListUtil.nonEmptyOrEmptyList(cachedActivities);
        }

        return cachedActivities;
    }

    /**
     * 小红点控制
     */
    public static void setNoticePointShown(Context context, int position) {
        // Writes false, so isNoticePointShown returns false for this position from now on.
        SharedPrefs.putBoolean2(context, "activity_config", "activity_show_notice_point_" + position, false);
    }

    public static boolean isNoticePointShown(Context context, int position) {
        // Defaults to true for a position that has never been written.
        return SharedPrefs.getBoolean(context, "activity_config", "activity_show_notice_point_" + position, true);
    }
}
