package com.galtenor.kxqp.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.app.main.AbTestHelper;
import com.app.main.ApiUrls;
import com.app.main.ApkVersionInfo;
import com.app.main.AppInfo;
import com.app.core.main.HttpUtil;
import com.app.main.SharedPrefsHelper;
import com.app.main.UploadFile;
import com.app.core.main.vip.VipManager;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UserIdUtil;
import com.galtenor.kxqp.util.device.DeviceUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏配置管理类
 */
public class StartAppConfigs {

    private static Pattern numberPattern = Pattern.compile("^[-\\+]?[\\d]*$");

    /**
     * 将用户信息转成json字符串
     *
     * @param activity 上下文
     * @return 字符串
     */
    public static String buildUserInfoJson(Context activity) {
        // Returns "" when the app list is null or empty, or when JSON building fails. JSON is
        // returned only when there is at least one app.
        String uid = UserIdUtil.getUidAsync(activity);
        String androidId = DeviceInfo.getAndroidId(activity);
        String netType = DeviceUtil.getNetworkType(activity);
        JSONObject js = new JSONObject();
        try {
            js.put("uid", uid);
            js.put("androidId", androidId);
            js.put("networkType", netType);
            js.put("overseas", 1);
            try {
                List<AppInfo> userApps = getUserApps(activity);
                if (userApps == null) {
                    return "";
                }
                int userAppSize = userApps.size();
                if (userAppSize > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < userAppSize; i++) {
                        // The "" + concatenation turns a null package name into the text "null".
                        jsonArray.put("" + userApps.get(i).getAppPackageName());
                    }
                    js.put("gamelist", jsonArray);
                    return js.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取游戏应用
     *
     * @param context 上下文
     * @return game app
     */
    public static List<AppInfo> getUserApps(Context context) {
        if (context == null) {
            return null;
        }
        // User ids run from 0 to maxUserId inclusive. VIP apps are appended after them without
        // de-duplication, so an app listed in both sources appears twice.
        int maxUserId = PlatformSdk.getMaxUserId(context);
        List<AppInfo> apps = new ArrayList<>();
        Log.d("VersionManagerExtend", "getUserApp: maxUid = " + maxUserId);
        for (int uid = 0; uid <= maxUserId; uid++) {
            apps.addAll(InitialData.getInstance(context).getAppList(-1, uid));
        }
        ArrayList<AppInfo> vipAppList = InitialData.getInstance(context).getAppListByType(1);
        if (vipAppList != null && vipAppList.size() > 0) {
            apps.addAll(vipAppList);
        }
        for (int i = 0; i < apps.size(); i++) {
            LogUtil.debug("VersionManagerExtend", "getUserApp: " + apps.get(i));
        }
        return apps;
    }

    /**
     * 解析json文件
     *
     * @param jsonString json字符串
     * @return 要上传文件
     */
    public static List<UploadFile> parseUploadFile(String jsonString) {
        Log.d("VersionManagerExtend", "parserUploadFile: " + jsonString);
        List<UploadFile> uploadFiles = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // Acceptance depends only on msg being exactly "success".
                if (TextUtils.equals(msg, "success")) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            // A non-object element throws and ends the loop. Files added before it
                            // are still returned.
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) {
                                String action = item.optString("action");
                                String file = item.optString("filename");
                                String host = item.optString("host");
                                String pkg = item.optString("pkg");
                                String token = item.optString("token");
                                UploadFile uploadFile = new UploadFile(action, file, pkg, token, host);
                                Log.d("VersionManagerExtend", "parserUploadFile: isUsable = " + uploadFile.isUsable());
                                if (uploadFile.isUsable()) {
                                    uploadFiles.add(uploadFile);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uploadFiles;
    }

    /**
     * 拉取配置
     */
    public static void pullConfig(Context context) {
        pullConfigForStartApp(context, null);
    }

    /**
     * 启动游戏拉取配置信息
     *
     * @param context 上下文
     */
    public static void pullConfigForStartApp(final Context context, String pkg) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("vc", AppInfoUtil.getVersionCode(context));
        params.put("chid", AppInfoUtil.getChannelId(context));
        params.put("subchid", AppInfoUtil.getSubChannelId(context));
        params.put("pkgname", context.getPackageName());
        params.put("api", Build.VERSION.SDK_INT);
        // A blank model or brand is sent as a single space, not as an empty value.
        params.put("model", TextUtils.isEmpty(Build.MODEL) ? " " : DeviceUtil.getModel());
        params.put("abTest", AbTestHelper.getAbTest(context));
        params.put("mainVer", AppInfoUtil.getMainVersion(context));
        params.put("vmVer", AppInfoUtil.getVmVersion(context));
        params.put("aid", DeviceInfo.getAndroidId(context));
        params.put("targetSdkVer", AppInfoUtil.getTargetSdkVersion(context));
        params.put("brand", TextUtils.isEmpty(Build.BRAND) ? " " : Build.BRAND.toLowerCase());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("issl", "1");
        params.put("vipType", VipManager.getInstance().getVipType(context));
        params.put("countryCode", DeviceUtil.getCountryCode(context));
        params.put("localeCountryCode", DeviceUtil.getLocaleCountryCode());

        // 所有多开应用列表
        try {
            // pkg is null when called through pullConfig.
            String allMultiAppListStr = ApkVersionInfo.getInstance(context)
                    .getAllAppListJson(context, pkg);
            String base64Content = Base64.encodeToString(
                    allMultiAppListStr.getBytes("UTF-8"), Base64.DEFAULT);

            // Base64.DEFAULT wraps lines every 76 characters; this strips all whitespace (and
            // '*'). Example: 100 bytes encode to 136 characters with one line break, which is
            // removed.
            base64Content = base64Content.replaceAll("[\\s*\t\n\r]", "");
            params.put("AllMultiAppListStr", base64Content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = mapToJson(params);
        final String content = jsonObject.toString();
        HttpUtil.post(RequestParamUtil.buildUrl(ApiUrls.spcAppUrl), content, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.debug("VersionManagerExtend", "pullConfigForStartApp onSuccess: response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The raw response is cached before parsing, so it is stored even when
                        // parsing fails.
                        SharedPrefsHelper.putString(context, "global_config_from_server", "start_app_config_value", response);
                        try {
                            Gson gson = new Gson();
                            StartAppConfigBean startAppConfig = gson.fromJson(response, StartAppConfigBean.class);
                            UsedStartAppConfigBean usedStartAppConfig = AbTestHelper.getUsedStartAppConfig(context);
                            List<UsedStartAppConfigBean.UsedDataBean> usedData = usedStartAppConfig.getData();
                            if (usedData != null) {
                                // A used entry survives only if the new config holds its pkg. When
                                // both tip ids are set (new not 0, used not -1) and they differ,
                                // the entry is dropped. When they are equal, the new bean's tip id
                                // is set to 0.
                                for (Iterator<UsedStartAppConfigBean.UsedDataBean> it = usedData.iterator(); it.hasNext(); ) {
                                    UsedStartAppConfigBean.UsedDataBean usedBean = it.next();
                                    boolean isUnqiue = false;
                                    for (StartAppConfigBean.DataBean bean : startAppConfig.getData()) {
                                        boolean shouldRemove = false;
                                        if (TextUtils.equals(bean.getPkg(), usedBean.getPkg())) {
                                            if (bean.getTip_id() != 0 && usedBean.getTip_id() != -1) {
                                                if (usedBean.getTip_id() != bean.getTip_id()) {
                                                    shouldRemove = true;
                                                } else {
                                                    bean.getTip().setTip_id(0);
                                                }
                                            }
                                            isUnqiue = true;
                                            if (shouldRemove) {
                                                it.remove();
                                                break;
                                            }
                                        }
                                    }
                                    if (!isUnqiue) {
                                        it.remove();
                                    }
                                }
                                AbTestHelper.saveUsedStartAppConfig(context, usedStartAppConfig);
                            }
                            // The new config is applied even when there is no used data to
                            // reconcile.
                            AbTestHelper.setStartAppConfig(startAppConfig);

                        } catch (Exception e) {
                            Log.e("VersionManagerExtend", "pullConfigForStartApp : has exception = " + e.getMessage());
                        }
                    } catch (Exception e) {
                        Log.e("VersionManagerExtend", "pullConfigForStartApp : has exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String errMsg) {
                Log.d("VersionManagerExtend", "pullConfigForStartApp onFailed: info = " + errMsg);
            }
        });
    }

    /**
     * Kept only in memory, so the first check after the process starts always allows a pull.
     */
    private static long lastCheckTime;

    private static void pullConfigNow(Context context) {
        pullConfig(context);
    }

    /**
     * 判断是否要拉取配置
     */
    public static boolean shouldPullConfig() {
        // abs() also triggers a pull when the clock went back by an hour or more. Example: last
        // check 12:00, now 12:30 means no pull; now 10:30 gives 90 min, so pull.
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) < TimeUnit.HOURS.toMillis(1)) {
            return false;
        }
        lastCheckTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 满足拉取配置的要求则拉取，否则不拉取
     */
    public static void pullConfigIfDue(Context context) {
        if (shouldPullConfig()) {
            // The request is built and sent on the IO pool, not on the calling thread.
            ThreadPoolManager.executeIo(() -> pullConfigNow(context));
        }
    }

    /**
     * A null map gives null. A key whose put fails is skipped, and the remaining keys are still
     * added.
     */
    private static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jsonObject = null;
        if (map != null) {
            jsonObject = new JSONObject();
            Set<String> sets = map.keySet();
            for (String key : sets) {
                try {
                    jsonObject.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }
}
