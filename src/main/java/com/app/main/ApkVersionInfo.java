/*
 * Builds a JSON array string that lists apps known to the app lists, for a version check. It first
 * gathers unique package names, keeping the order they are first seen, from the merged list of
 * each user id from 0 to the maximum. It then adds names from the type 1 list, and last an
 * optional default package. For each name it records the target SDK version and whether the app is
 * 64- or 32-bit. A single lazily created instance holds the application context.
 */
package com.app.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.device.AppInfoUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apk版本信息类
 */
public class ApkVersionInfo {
    //版本检查接口URL,默认
    public static String versionCheckUrl = "https://version.example/chkversion.php";
    public static int defaultVersion = 1;
    private Context context;
    private static ApkVersionInfo instance;
    private static String cachedString;

    private ApkVersionInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument.
     */
    public static ApkVersionInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ApkVersionInfo(context);
        }
        return instance;
    }

    /**
     * 获取全部应用列表的包名、版本号和abi的json字符串
     *
     * @return JSONArray.toString()，列表为空时返回空字符串
     */
    public String getAllAppListJson(Context context, String defaultApp) {
        Log.d("ApkVersionInfo", "getAllMultiAppListStr");
        int maxUserId = PlatformSdk.getMaxUserId(context);

        List<String> temp = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        ArrayList<AppInfo> applications;
        // The bound is inclusive, so user id maxUserId is read too; with a maximum of 0, only user
        // 0 is read.
        for (int i = 0; i <= maxUserId; i++) {
            applications = InitialData.getInstance(context).getMergedAppList(-1, i);
            for (int j = 0; j < applications.size(); j++) {
                String packageName = applications.get(j).getAppPackageName();
                // A linear contains check removes duplicates across users: user 0 with a,b and
                // user 1 with b,c gives the list a,b,c.
                if (!temp.contains(packageName)) {
                    temp.add(packageName);
                }
            }
        }

        // This list may be null, unlike the per-user lists, so it is checked before use.
        applications = InitialData.getInstance(context).getAppListByType(1);
        if (applications != null && applications.size() > 0) {
            for (int i = 0; i < applications.size(); i++) {
                String packageName = applications.get(i).getAppPackageName();
                if (!temp.contains(packageName)) {
                    temp.add(packageName);
                }
            }
        }

        // The default package goes last, and only when it is non-empty and not already listed.
        if(!TextUtils.isEmpty(defaultApp) && !temp.contains(defaultApp)) {
            temp.add(defaultApp);
        }
        for (int i = 0; i < temp.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            String packagename = temp.get(i);
            // Empty names are skipped. If a lookup throws, only that entry is lost and the loop
            // goes on.
            if (!TextUtils.isEmpty(packagename)) {
                try {
                    jsonObject.put("pkg", packagename);
                    jsonObject.put("ver", AppInfoUtil.getTargetSdkVersion(context, packagename));
                    // abi is 64 when the app is arm64 and 32 otherwise; ver holds the target SDK
                    // version.
                    jsonObject.put("abi", AppPermissionChecker.isAppArm64(context, packagename) ? 64 : 32);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        LogUtil.log("ApkVersionInfo", "getUrlPath: end app list " + jsonArray.toString());

        // With no entries the result is "" rather than "[]", as the javadoc states.
        if (jsonArray.length() == 0) {
            return "";
        }
        return jsonArray.toString();
    }
}
