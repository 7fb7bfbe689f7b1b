/*
 * Builds the JSON parameter string reported for an app launch. Each public builder gets an AppInfo
 * from the app list or a fresh one from AppInfoFactory. It passes that to buildAppParams for
 * package, space, version, ABI and path counters, then adds optional type, auto_start or time
 * fields before serializing.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import app.manager.AppInfo;

import java.io.File;

/**
 * 应用启动统计参数构建工具类
 */
public class AppReportUtil {

    /**
     * 构建应用启动统计参数
     *
     * @param context 上下文
     * @param uid     用户空间索引
     * @param pkg     应用包名
     * @return 参数字符串
     */
    public static String buildAppReport(Context context, int uid, String pkg) {
        AppInfo app = AppInfoFactory.getOrCreateAppInfo(context, uid, pkg);
        return buildAppReportString(context, app, false, false);
    }

    /**
     * 构建应用启动统计参数
     *
     * @param context 上下文
     */
    public static String buildAppReportWithType(Context context, AppInfo app, boolean isAutoStart) {
        return buildAppReportString(context, app, false, isAutoStart);
    }

    public static String buildAppReportWithFlag(Context context, int uid, String pkg, boolean isAutoStart) {
        AppInfo app = AppInfoFactory.getOrCreateAppInfo(context, uid, pkg);
        return buildAppReportString(context, app, false, isAutoStart);
    }

    /**
     * A null app yields an initialized builder with no keys. Otherwise the recorded path is used
     * if its file exists, else the installed APK path for the package. When neither file exists,
     * version stays "0" and abi "32". Example: if the recorded file was deleted and an installed
     * APK exists, the report carries that APK's version code and its arm64 result.
     */
    public static JsonBuilder buildAppParams(Context context, AppInfo app) {
        if (app == null) {
            return JsonBuilder.createInitialized();
        }
        String path = app.getPath();
        File apkFile = null;
        String version = "0";
        String processBits = "32";
        if (!TextUtils.isEmpty(path)) {
            apkFile = new File(path);
        }
        // Only path is replaced here; apkFile still refers to the missing file, so the next test
        // is true again and the installed path is tried in that branch.
        if (apkFile == null || !apkFile.exists()) {
            path = CommonDataUtil.getInstalledApkPath(context, app.getAppPackageName());
        }
        if (apkFile == null || !apkFile.exists()) {
            if (!TextUtils.isEmpty(path)) {
                apkFile = new File(path);
                if (apkFile.exists()) {
                    int versionCode = AppUtil.getApkVersionCode(context, path);
                    version = String.valueOf(versionCode);
                    processBits = ApkFileUtil.isArm64FromPath(
                            context, app.getAppPackageName(), apkFile.getAbsolutePath()
                    ) ? "64" : "32";
                }
            }
        } else {
            int versionCode = AppUtil.getApkVersionCode(context, path);
            version = String.valueOf(versionCode);
            processBits = ApkFileUtil.isArm64FromPath(
                    context, app.getAppPackageName(), apkFile.getAbsolutePath()
            ) ? "64" : "32";
        }
        JsonBuilder paramsBuilder = JsonBuilder.createInitialized()
                .put("pkg", app.getAppPackageName()).put("uid", "" + app.getUid())
                .put("ver", version).put("abi", processBits);
        // Counters are added only when non-zero, so a zero count leaves the key absent instead of
        // reporting 0.
        int pathCount = PathStatistic.getInstance(context).getPathCount(app.getUid(), app.getAppPackageName());
        if (pathCount != 0) {
            paramsBuilder.put("path", pathCount);
        }
        int path1Count = PathStatistic.getInstance(context).getPath1Count(app.getUid(), app.getAppPackageName());
        if (path1Count != 0) {
            paramsBuilder.put("path1", path1Count);
        }
        return paramsBuilder;
    }

    /**
     * 构建应用启动统计参数字符串
     *
     * @param withType    是否添加 type 为 "1"
     * @param isAutoStart 是否添加 auto_start
     * @return 参数字符串
     */
    public static String buildAppReportString(Context context, AppInfo app,
                                               boolean withType, boolean isAutoStart) {
        JsonBuilder paramsBuilder = buildAppParams(context, app);
        if (withType) {
            paramsBuilder.put("type", "1");
        }
        if (isAutoStart) {
            paramsBuilder.put("auto_start", 1);
        }
        return paramsBuilder.toJsonString();
    }

    /**
     * 构建带启动耗时的统计参数
     *
     * @param context  上下文
     * @param uid      用户空间索引
     * @param pkg      应用包名
     * @param duration 启动耗时
     */
    public static String buildAppReportWithTime(Context context, int uid, String pkg, long duration) {
        AppInfo app = AppInfoFactory.getOrCreateAppInfo(context, uid, pkg);
        JsonBuilder paramsBuilder = buildAppParams(context, app);
        // Time is appended without the type or auto_start fields.
        paramsBuilder.put("time", duration);
        return paramsBuilder.toJsonString();
    }

}
