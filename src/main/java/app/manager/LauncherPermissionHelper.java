/*
 * Answers two device questions. First, which tier the current brand and model fall into. Second,
 * which package and activity open its permission settings screen, read from an embedded JSON table
 * keyed by a device prefix. isActivityExists then checks whether such a package and activity
 * resolve on the device.
 */
package app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import device.BaseDeviceInfo;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据设备型号获取权限设置界面信息的辅助类
 */
public class LauncherPermissionHelper {

    /**
     * Tier 0 keys, compared with the normalized brand_model string built in
     * getPermissionDeviceType.
     */
    public static final String[] PRIMARY_DEVICES = {
            "vivo_vivox5max+",
            "oppo_a31c"
    };

    public static final String[] SECONDARY_DEVICES = {
            "vivo_vivox3f",
            "oppo_oppor7",
            "oppo_oppor9",
            "smartisan_od103"
    };


    /**
     * Each device prefix has two entries, prefix_permissionPkgName and prefix_permissionActivity,
     * matching the suffixes below.
     */
    private static String PERMISSION_CONFIG_JSON =
            "{\n" +
                    "    \"oppo_oppor11_permissionActivity\": \"com.oppo.launcher.shortcut.ShortcutSettingsActivity\",\n" +
                    "    \"oppo_oppor11_permissionPkgName\": \"com.oppo.launcher\",\n" +
                    "    \"vivo_vivox7_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
                    "    \"vivo_vivox7_permissionPkgName\": \"com.bbk.launcher2\",\n" +
                    "    \"vivo_vivox9s_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
                    "    \"vivo_vivox9s_permissionPkgName\": \"com.bbk.launcher2\",\n" +
                    "     \"vivo_vivoy51a_permissionActivity\": \"com.bbk.launcher2.installshortcut.PurviewActivity\",\n" +
                    "    \"vivo_vivoy51a_permissionPkgName\": \"com.bbk.launcher2\"\n" +
                    "}";


    private static String PKG_NAME_SUFFIX = "permissionPkgName";
    private static String ACTIVITY_SUFFIX = "permissionActivity";

    /**
     * 判断当前设备属于哪一级设备
     * @return 0，属于一级设备；1，属于二级设备；-1，非关注设备
     */
    public static int getPermissionDeviceType() {

        List primaryList = Arrays.asList(PRIMARY_DEVICES);
        List secondaryList = Arrays.asList(SECONDARY_DEVICES);

        // The key is brand, an underscore and the model, lower-cased with spaces removed. Brand
        // "Acme" and model "X 5" give "acme_x5". Tier 0 is checked first, so a key in both lists
        // counts as 0.
        String currentDeviceInfo = BaseDeviceInfo.getBrand() + "_" + BaseDeviceInfo.getModel();
        currentDeviceInfo = currentDeviceInfo.trim().toLowerCase().replace(" ", "");
        if (primaryList.contains(currentDeviceInfo)) {
            return 0;
        } else if (secondaryList.contains(currentDeviceInfo)) {
            return 1;
        }
        return -1;
    }

    /**
     * 根据设备标识读取权限设置界面的包名和Activity
     * @return 权限设置界面信息，未配置时返回null
     */
    public static LauncherPermissionInfo getPermissionInfo(String key) {
        // The key only has to appear somewhere in the raw JSON text. A key that passes but has no
        // entries yields an info whose package and activity stay empty.
        if (TextUtils.isEmpty(key) || !PERMISSION_CONFIG_JSON.contains(key)) {
            return null;
        }

        try {
            JSONObject config = new JSONObject(PERMISSION_CONFIG_JSON);
            // optString returns an empty string for a missing entry, and the checks below then
            // leave the default in place.
            String pkgName = config.optString(key + "_" + PKG_NAME_SUFFIX);
            String activity = config.optString(key + "_" + ACTIVITY_SUFFIX);
            LauncherPermissionInfo info = new LauncherPermissionInfo();
            if (!TextUtils.isEmpty(pkgName)) {
                info.setPkgName(pkgName);
            }
            if (!TextUtils.isEmpty(activity)) {
                info.setActivity(activity);
            }
            info.setKey(key);

            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 判断activity是否存在
     */
    public static boolean isActivityExists(Context context, String pkgName, String activityName) {

        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            Intent intent = new Intent();
            intent.setClassName(pkgName, activityName);
            // 检验activity是否存在
            ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager,
                    intent.getFlags());
            if (activityInfo == null) {
                return false;
            } else {
                Log.v("PhoneUtil", "isExitstActivityInPkg:exist " + activityName);
            }
            return true;
        } catch (Exception e) {
            Log.e("PhoneUtil", "exception = " + e.getMessage());
            return false;
        }
    }


}
