/*
 * Decides whether a package counts as installed and whether the current user is new. Installation
 * is judged by an arm64 check on the package's APK source path. A user is new when a per-user game
 * plugin directory holds no folder named like a user-installed package.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import region.PackageWhitelist;

public class ApkPathHelper {
    @NonNull
    public static String getPluginDir(Context context, String pkg) {
        return PackageUtil.getApkSourcePath(context, pkg);
    }

    /**
     * 检查插件是否已安装
     */
    public static boolean isPluginInstalled(Context context, String pkg) {
        String apkPath = getPluginDir(context, pkg);
        // The result is exactly what ApkFileUtil.isArm64FromPath reports for the resolved path; no
        // separate existence check is made here.
        return ApkFileUtil.isArm64FromPath(context, pkg, apkPath);
    }

    /**
     * 判断是否为新用户，没安装过游戏就为新用户
     * @param context
     * @param conUid
     * @return true 是新用户，false 不是新用户
     */
    public static boolean isNewUser(Context context, int conUid) {
        // A uid of 0 or below uses the shared gameplugins folder, while a positive uid adds a
        // subfolder; for example, uid 7 gives <data dir>/gameplugins/7.
        String filePath = CommonUtil.getAppDataDir(context) + "/gameplugins" + (conUid > 0 ? ("/" + conUid) : "");
        new StringBuilder().append("isNewUser: filePath = ").append(filePath);
        boolean res = false;
        File file = new File(filePath);
        // A missing directory, or one whose listing is null, leaves res false, so the caller is
        // told the user is new.
        if (file.exists()) {
            //不是用户安装的脚本包名
            List<String> preList = Arrays.asList(PackageWhitelist.PRESET_PACKAGES);
            File[] files = file.listFiles();
            if (files != null) {
                for (File child: files) {
                    new StringBuilder().append("run: child = ").append(child);
                    if (child.isDirectory()) {
                        String name = child.getName();
                        new StringBuilder().append("isNewUser: name = ").append(name);
                        // A child folder counts as user-installed only if its name contains a dot,
                        // does not start with one and is not a preset package; the first match
                        // ends the scan.
                        if (!TextUtils.isEmpty(name)
                                && name.contains(".")
                                && !name.startsWith(".")
                                && !preList.contains(name)) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        new StringBuilder().append("isNewUser: ").append(!res);
        // res means a user-installed package folder was found, so the answer is its negation.
        return !res;
    }
}
