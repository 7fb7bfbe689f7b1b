/*
 * Copies a server configuration, kept as a JSON string in the admob_award preferences under
 * server_info, into separate typed preference keys in the same group. The getters below then read
 * those keys back. importServerInfo has to run first for them to show server values; until then
 * they return 0 or an empty string. Numeric fields are stored as ints, while rules and icon are
 * stored as strings.
 */
package com.app.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * admob奖励相关
 */
public class AdMobAwardUtil {
    /**
     * Returns false when nothing is stored under server_info, or when parsing or number conversion
     * fails. Returns true only after every present field has been written.
     */
    public static boolean importServerInfo(Context context) {
        String admob_info = SharedPrefs.getString(context , "admob_award", "server_info", "");
        if(TextUtils.isEmpty(admob_info)) {
            return false;
        }

        Log.d("AdMobAwardUtil", "parsAdmobJson: serverInfo = " + admob_info);
        try {
            // Text that is not a JSON object, such as an array or plain text, throws JSONException
            // here before any preference is written.
            JSONObject json = new JSONObject(admob_info);
            String showIcon = json.optString("showIcon");
            String watchedVideoCounts = json.optString("watchedVideoCounts");
            String MaxVideos = json.optString("MaxVideos");
            String rules = json.optString("rules");
            String vidoesForVIP = json.optString("vidoesForVIP");//要看多少个广告才能获得VIP
            String pendingDays = json.optString("pendingDays");
            String hasReceviedVIPDays = json.optString("hasReceviedVIPDays");//我已经领过的VIP天数
            String usedCounts = json.optString("usedCounts");
            String vipEndTime = json.optString("vipEndTime");
            String vip = json.optString("vip");
            String icon = json.optString("icon");

            // optString gives "" for a missing key, so an absent field leaves its stored value
            // unchanged. A JSON number 5 arrives as "5", but 5.0 arrives as "5.0" and parseInt
            // rejects it. Non-numeric text or values above 2147483647 throw NumberFormatException.
            // The catch below handles it and returns false, but fields already written stay written.
            if(!TextUtils.isEmpty(showIcon)) {
                SharedPrefs.putInt2(context , "admob_award", "show_icon", Integer.parseInt(showIcon));
            }
            if(!TextUtils.isEmpty(watchedVideoCounts)) {
                SharedPrefs.putInt2(context , "admob_award", "video_counts", Integer.parseInt(watchedVideoCounts));
            }
            if(!TextUtils.isEmpty(MaxVideos)) {
                SharedPrefs.putInt2(context , "admob_award", "max_videos", Integer.parseInt(MaxVideos));
            }
            // Unlike the other fields, rules is written without an empty check. A payload without
            // rules therefore replaces the stored rules with an empty string.
            SharedPrefs.putString3(context , "admob_award", "rules", rules);
            if(!TextUtils.isEmpty(vidoesForVIP)) {
                SharedPrefs.putInt2(context , "admob_award", "videos_for_vip", Integer.parseInt(vidoesForVIP));
            }
            if(!TextUtils.isEmpty(pendingDays)) {
                SharedPrefs.putInt2(context , "admob_award", "pending_days", Integer.parseInt(pendingDays));
            }
            if(!TextUtils.isEmpty(hasReceviedVIPDays)) {
                SharedPrefs.putInt2(context , "admob_award", "receved_vip_days", Integer.parseInt(hasReceviedVIPDays));
            }
            if(!TextUtils.isEmpty(usedCounts)) {
                SharedPrefs.putInt2(context , "admob_award", "used_counts", Integer.parseInt(usedCounts));
            }
            if(!TextUtils.isEmpty(vipEndTime)) {
                // vipEndTime goes through the same int parsing as the counters, so it must fit in
                // 32 bits or the catch is reached.
                SharedPrefs.putInt2(context , "admob_award", "end_time", Integer.parseInt(vipEndTime));
            }
            if(!TextUtils.isEmpty(vip)) {
                SharedPrefs.putInt2(context , "admob_award", "is_vip", Integer.parseInt(vip));
            }
            // The icon value is stored as the raw string, with no parsing.
            if(!TextUtils.isEmpty(icon)) {
                SharedPrefs.putString3(context , "admob_award", "admob_award_icon", icon);
            }

            return true;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 已经观看了多少个广告
     */
    public static int getVideoCounts(Context context) {
        // Defaults to 0 when importServerInfo has never succeeded or the payload had no
        // watchedVideoCounts.
        return SharedPrefs.getInt(context , "admob_award", "video_counts", 0);
    }

    /**
     * 最多能看多少个广告
     */
    public static int getMaxVideos(Context context) {
        return SharedPrefs.getInt(context , "admob_award", "max_videos", 0);
    }

    /**
     * 返回活动规则
     */
    public static String getRules(Context context) {
        // Can return an empty string even after a successful import, because rules is overwritten
        // without an empty check.
        return SharedPrefs.getString(context , "admob_award", "rules", "");
    }

    /**
     * Reads the key receved_vip_days, spelled exactly as importServerInfo writes it. Both
     * spellings must change together.
     */
    public static int getReceivedVipDays(Context context) {
        return SharedPrefs.getInt(context , "admob_award", "receved_vip_days", 0);
    }

    /**
     * Defaults to 0 when the payload has never supplied pendingDays.
     */
    public static int getPendingDays(Context context) {
        return SharedPrefs.getInt(context , "admob_award", "pending_days", 0);

    }
}
