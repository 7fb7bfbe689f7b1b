/*
 * Reads integer build values (OTAVersion, CompVersion, MainChId, SubChId, MainVersion) from this
 * app's manifest meta-data. Each getter returns 0 when the lookup fails, the meta-data bundle is
 * absent or the key is missing. The two channel getters copy the manifest value into the
 * "kxqpChannal" preferences and serve that copy afterwards. The current comp and main version
 * getters keep a string in the "platform" preferences and raise it to the manifest value when it
 * is lower. getAllInfos calls every getter once and gathers the results as strings, so calling it
 * also triggers those preference writes.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class GameUtilBuild extends AppUtil {

    /**
     * 启动器版本
     */
    public static int getOtaVersion(Context context){
        // Stays 0 when the package lookup throws NameNotFoundException, or when metaData is null
        // and raises the caught NullPointerException.
        int otaVersion = 0;
        context.getSharedPreferences("kxqpVersion", Context.MODE_PRIVATE);
        String key = "OTAVersion";
        try {
            // Bundle.getInt yields 0 when the key is absent or holds a non-int value, so callers
            // cannot tell a missing entry from a declared 0.
            otaVersion = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {

        }

        return otaVersion;
    }

    /**
     * 平台id
     */
    public static int getPlatform() {
        int platform = 0;
        platform = 26;
        // Always 26, whatever the context; getAllInfos reports it under "platform".
        return platform;
    }

    /**
     * 外层版本号
     */
    public static int getCompVersion(Context context){
        int compVersion = 0;
        try {
            // Any exception, including one from a null metaData, is caught and the result is
            // forced back to 0.
            compVersion = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("CompVersion");
        } catch (Exception e) {
            new StringBuilder().append("getCompVersion e:").append(e);
            compVersion = 0;
        }
        return compVersion;
    }

    /**
     * apk主渠道号
     */
    public static int getApkMainChId(Context context) {
        int apkMainChId = 0;
        try {
            // Reads the same MainChId entry as getMainChannelId but without caching, so it
            // reflects the manifest on every call.
            apkMainChId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("MainChId");
        }catch (Exception e){

        }

        return apkMainChId;
    }

    /**
     * apk子渠道号
     */
    public static int getApkSubChId(Context context){
        int apkSubChId = 0;
        try {
            // Uncached counterpart of getSubChannelId, reading the SubChId entry on every call.
            apkSubChId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("SubChId");
        }catch (Exception e){

        }
        return apkSubChId;
    }

    /**
     * 主主版本号
     * @param context 上下文环境
     * @return 主主版本号
     */
    public static int getMainVersion(Context context) {
        int mainVersion = 0;
        try {
            // Same fallback as getCompVersion: any failure yields 0.
            mainVersion = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("MainVersion");
        } catch (Exception e) {
            new StringBuilder().append("getCompVersion e:").append(e);
            mainVersion = 0;
        }
        return mainVersion;
    }

    public static void saveString(SharedPreferences sharedPreferences, String key, String value){
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        sharedPreferences.edit().putString(key,value).commit();
    }

    public static String readString(SharedPreferences sharedPreferences,String key,String defValue){
        // Returns defValue when the key has no entry.
        return sharedPreferences.getString(key,defValue);
    }

    /**
     * 主渠道号，首次读取后缓存
     */
    public static int getMainChannelId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kxqpChannal",
                Context.MODE_PRIVATE);
        // 0 doubles as "not cached": if the manifest itself holds 0, this check never passes and
        // the manifest is read again on every call.
        int mainChannelId = sharedPreferences.getInt("mainChannalId", 0);
        if (mainChannelId != 0) {
            return mainChannelId;
        }

        try {
            // While the cached value stays in preferences and is nonzero, a different MainChId in
            // a later manifest is not picked up here, unlike getApkMainChId.
            mainChannelId = context.getPackageManager().getApplicationInfo(context.
                    getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("MainChId");

            // Reached only when the lookup succeeded; a failure skips the write and returns 0
            // without caching.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("mainChannalId", mainChannelId);
            editor.commit();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {

        }

        return mainChannelId;
    }

    /**
     * 子渠道号，首次读取后缓存
     */
    public static int getSubChannelId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("kxqpChannal",
                Context.MODE_PRIVATE);
        // Same cache rule as getMainChannelId, under the key "subChannalId" in the same
        // "kxqpChannal" file.
        int subChannalId = sharedPreferences.getInt("subChannalId", 0);
        if (subChannalId != 0) {
            return subChannalId;
        }

        try {
            subChannalId = context.getPackageManager().getApplicationInfo(context.
                    getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("SubChId");

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("subChannalId", subChannalId);
            editor.commit();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {

        }

        return subChannalId;
    }

    public static void saveCurrentVersion(Context context, String currentVersion) {
        // Null, empty or whitespace-only versions are ignored, so this method never stores a blank
        // value.
        if (currentVersion == null || currentVersion.trim().length() <= 0) {
            return;
        }
        try {
            SharedPreferences share = context
                    .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            saveString(share, "current_version", currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取渠道版本号
    public static String getVersionName(Context context) {
        String soft_version = "";
        try {
            // Converts the OTA version int to decimal text, e.g. 0 becomes "0", so the result is
            // never empty.
            soft_version = String.valueOf(getOtaVersion(context));
            if (soft_version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return soft_version;
    }

    public static String getCurrentCompVersion(Context context) {
        String current_version = null;
        try {
            SharedPreferences share = context
                    .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            // A missing entry reads as "0", which leads to the else branch below.
            current_version = readString(share, "current_version", "0");
            int returnVer = 0;
            try {
                // Unparsable text leaves returnVer at 0, so the stored value is replaced by the
                // manifest CompVersion.
                returnVer = Integer.parseInt(current_version);
            } catch (Exception e) {
            }
            // Example: stored "5" with manifest CompVersion 7 saves and returns "7"; stored "9"
            // with manifest 7 returns "9", so a stored positive value is never lowered here.
            if (returnVer > 0) {
                int compVersion = getCompVersion(context);
                if (returnVer < compVersion) {
                    current_version = String.valueOf(compVersion);
                    // 更新current_version值
                    saveCurrentVersion(context, current_version);
                }
                return current_version;
            } else {
                // With nothing usable stored, the manifest value is adopted and saved; a manifest
                // 0 is saved as "0", so the next call takes this branch again.
                current_version = String.valueOf(getCompVersion(context));

                saveCurrentVersion(context, current_version);
            }
        } catch (Exception e) {
            // If opening the preferences throws, current_version is still null and null is
            // returned.
            e.printStackTrace();
        }
        return current_version;
    }

    /**
     * 保存当前主版本号, 多进程读写.
     * @param context 上下文
     * @param currentVersion 当前主版本号
     */
    public static void saveCurrentMainVersion(Context context, String currentVersion) {
        if (currentVersion == null || currentVersion.trim().length() <= 0) {
            return;
        }
        try {
            SharedPreferences share = context
                    .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            saveString(share, "current_main_version", currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentMainVersion(Context context) {
        // Returned unchanged if opening the preferences fails.
        String currentMainVersion = "0";
        try {
            SharedPreferences share = context
                    .getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            currentMainVersion = readString(share, "current_main_version", "0");
            // Unlike getCurrentCompVersion, parsing has no local guard: non-numeric stored text
            // throws NumberFormatException into the outer catch, and that text is returned as it
            // was stored.
            if (Integer.parseInt(currentMainVersion) > 0) {
                int mainVersion = getMainVersion(context);
                if (Integer.parseInt(currentMainVersion) < mainVersion) {
                    currentMainVersion = String.valueOf(mainVersion);
                    // 更新current_main_version值
                    saveCurrentMainVersion(context, currentMainVersion);
                }
                return currentMainVersion;
            } else {
                // A zero or missing stored value adopts the manifest MainVersion and saves it.
                currentMainVersion = String.valueOf(getMainVersion(context));
                saveCurrentMainVersion(context, currentMainVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentMainVersion;
    }

    /**
     * The getters run in sequence, so currcompver and currmainver may persist raised values and
     * the channel ids may be cached as side effects; the HashMap gives no key order.
     */
    public static Map<String, String> getAllInfos(Context context){
        Map<String, String> infos = new HashMap<>();
        infos.put("platform", String.valueOf(getPlatform()));
        infos.put("vername", getVersionName(context));
        infos.put("mainch", String.valueOf(getMainChannelId(context)));
        infos.put("subch", String.valueOf(getSubChannelId(context)));
        infos.put("apkmainch", String.valueOf(getApkMainChId(context)));
        infos.put("apksubch", String.valueOf(getApkSubChId(context)));
        infos.put("otaver", String.valueOf(getOtaVersion(context)));
        infos.put("compver", String.valueOf(getCompVersion(context)));
        infos.put("currcompver", getCurrentCompVersion(context));
        infos.put("mainver", String.valueOf(getMainVersion(context)));
        infos.put("currmainver", getCurrentMainVersion(context));
        return infos;
    }

}
