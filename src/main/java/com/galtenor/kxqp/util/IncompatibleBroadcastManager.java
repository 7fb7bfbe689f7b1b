/*
 * Decides for each app whether its screen-on and screen-off broadcasts are blocked, and keeps a
 * server-supplied white list of packages that are exempt. disableScreenBroadcasts checks the list
 * through getWhiteList, which reads the static cache first and shared preferences after that.
 * fetchWhiteListIfExpired compares the stored refresh interval with the last fetch time; when the
 * interval has passed, it reports the launchable packages with their version codes, encrypted, on
 * an IO thread, then decrypts the reply and stores the new interval and list. The cached list and
 * the preferences copy change together, and only when the fetched list differs.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.main.ApiUrls;
import com.app.main.BroadcastHelper;
import com.app.main.CryptoUtil;
import com.app.main.core.HttpClientUtil;
import com.app.main.SharedPrefsHelper;
import com.galtenor.kxqp.model.IncompatibleBroadcastResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亮灭屏广播的屏蔽处理，以及白名单的拉取与缓存
 */
public class IncompatibleBroadcastManager {

    private final static String TAG = "IncompatibleBroadcast";
    private static final String SP_INCOMPATIBLE_BROADCAST = "sp_incompatible_broadcast";
    /**
     * Passed in full for apps not on the white list, so both screen actions are blocked.
     */
    public final static String[] screenActions = new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF};

    /**
     * Loaded lazily from preferences by getWhiteList; replaced in memory and in preferences when a
     * fetched list differs.
     */
    private static List<String> whiteList;

    public static void disableScreenBroadcasts(Context context, int appUid, String packageName) {
        LogUtil.logDebug(TAG, "checkToDisableScreenOnAndOff: uid = " + appUid + " pkg = " + packageName);
        try {
            boolean result;
            // A white-listed package gets an empty action array, which blocks nothing; any
            // exception is only printed.
            if (getWhiteList(context).contains(packageName)) {
                result = BroadcastHelper.getInstance().blockScreenBroadcasts(appUid, packageName, new String[]{});
            } else {
                result = BroadcastHelper.getInstance().blockScreenBroadcasts(appUid, packageName, screenActions);
            }
            // The message is built through a supplier, since building it queries the current block
            // status.
            LogUtil.logLazy(TAG, () -> buildScreenBroadcastResult(result, appUid, packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String buildScreenBroadcastResult(boolean result, int appUid, String packageName) {
        StringBuilder sb = new StringBuilder();
        sb.append("checkToDisableScreenOnAndOff: success = ").append(result);
        sb.append(" list = ").append(Arrays.toString(BroadcastHelper.getInstance().getScreenBroadcastStatus(appUid, packageName)));
        return sb.toString();
    }

    /**
     * Each entry has "pkg" and, when package info loads, "vc"; a failed lookup drops only "vc",
     * and any other exception ends the loop and returns the entries built so far.
     */
    private static JSONArray buildUserNativeList(Context context) {
        final JSONArray array = new JSONArray();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> applicationInfoList = AppUtil.getRunTimeLocalApplicationInfoList(context);
            for (ApplicationInfo applicationInfo : applicationInfoList) {
                String pkg = applicationInfo.packageName;
                if (!AppUtil.hasLaunchIntent(context, pkg)) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("pkg", applicationInfo.packageName);
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    jo.put("vc", packageInfo.versionCode);
                }
                array.put(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static void fetchWhiteListIfExpired(Context context) {
        Log.d(TAG, "requestWhiteList: ");
        // The interval is in seconds, 3600 by default, and a negative stored value falls back to
        // that.
        long expire = SharedPrefsHelper.getLong(context, SP_INCOMPATIBLE_BROADCAST, "interval", TimeUnit.HOURS.toSeconds(1));
        if (expire < 0) {
            expire = TimeUnit.HOURS.toSeconds(1);
        }
        long lastTime = SharedPrefsHelper.getLong(context, SP_INCOMPATIBLE_BROADCAST, "last_time", 0);
        // Math.abs makes a last_time in the future count by its distance too; e.g. with 3600 s, a
        // fetch runs only when more than 3,600,000 ms separate now from last_time.
        if (Math.abs(System.currentTimeMillis() - lastTime) <= TimeUnit.SECONDS.toMillis(expire)) {
            return;
        }
        // The request runs on an IO thread, never on the caller's thread.
        ThreadPoolManager.executeIo(() -> uploadWhiteListRequest(context));
    }

    private static void uploadWhiteListRequest(Context context) {
        JSONObject params = RequestParamUtil.getCommonParamsJsonWithCountry(context);
        try {
            params.put("user_native_list", buildUserNativeList(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = params.toString();
        LogUtil.logLong(TAG, "requestWhiteList: content = " + content);

        try {
            content = CryptoUtil.encrypt(content);
            LogUtil.logLong(TAG, "requestWhiteList encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption fails, nothing is sent and last_time is left unchanged, so the next
            // check tries again.
            return;
        }

        HttpClientUtil.post(RequestParamUtil.buildUrl(ApiUrls.broadcastListUrl), content, new HttpClientUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logDebug(TAG, "requestWhiteList onSuccess: response = " + response);
                // last_time is saved before parsing, so even an unreadable reply delays the next
                // fetch by a full interval.
                SharedPrefsHelper.putLong2(context, SP_INCOMPATIBLE_BROADCAST, "last_time", System.currentTimeMillis());
                ResponseData<IncompatibleBroadcastResponse> body = null;
                try {
                    String content = CryptoUtil.decrypt(response.trim());
                    LogUtil.logDebug(TAG, "requestWhiteList parseResponse content = " + content);
                    Type p = new TypeToken<ResponseData<IncompatibleBroadcastResponse>>() {
                    }.getType();
                    body = JsonUtil.fromJson(content, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logLong(TAG, "requestWhiteList parseConfig: response = " + body);

                // Only code 1 with data counts; the new rate is stored even when the reply has no
                // list.
                if (body == null || body.code != 1 || body.data == null) {
                    return;
                }
                SharedPrefsHelper.putInt2(context, SP_INCOMPATIBLE_BROADCAST, "interval", body.data.rate);

                if (body.data.list == null) {
                    return;
                }

                List<String> oldList = getWhiteList(context);
                // An unchanged list leaves both the cache and preferences as they are.
                if (!ListUtil.listsDiffer(oldList, body.data.list)) {
                    return;
                }
                whiteList = body.data.list;
                SharedPrefsHelper.putString3(context, SP_INCOMPATIBLE_BROADCAST, "white_list",  new JSONArray(body.data.list).toString());
            }

            @Override
            public void onFailed(String info) {
                LogUtil.logDebug(TAG, "requestWhiteList onFailed: info = " + info);
            }
        });
    }

    public static List<String> getWhiteList(Context context) {
        if (whiteList == null) {
            String list = SharedPrefsHelper.getString(context, SP_INCOMPATIBLE_BROADCAST, "white_list", "");
            List<String> formatList = null;
            if (!TextUtils.isEmpty(list)) {
                formatList = JsonUtil.fromJson(list, new TypeToken<List<String>>() {
                }.getType());
            }
            formatList = ListUtil.nonEmptyOrEmptyList(formatList);
            whiteList = formatList;
        }
        return whiteList;
    }

}
