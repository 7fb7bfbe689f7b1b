/*
 * Works out where an app's package files are now and where they should be kept, using two storage
 * areas: a shared jar folder on external storage and an inner folder under this app's external
 * files directory. Single-APK apps are stored as <pkg>.jar and multi-APK apps as a <pkg>/ folder.
 * buildInnerPath picks the inner area when its readiness flag is true. copyOrMoveAndRemake takes
 * that flag from hasApkAt, which requires arm64 libraries. formPathLegal decides whether a stored
 * path must be redone, and copyOrMoveAndRemake then copies the files, installs from the new place
 * through PlatformSdk and records it in the app list.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.main.AppListManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.BroadcastHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InnerAppUtil {
    /**
     * 判断路径是否为内置目录或者jar目录
     */
    public static boolean isInnerOrJarPath(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // These are plain substring tests, so a path matches wherever the folder segment sits; for
        // example "/sdcard/x/files/inner/a.jar" gives true.
        return path.contains("/game_res/3rd/jar/") || path.contains("/files/inner/");
    }

    /**
     * 判断已装应用的安装路径是否为内置目录或者jar目录
     */
    public static boolean isInstalledAppPathValid(int userId, String pkg) {
        PackageInfo packageInfo = null;
        try {
            // Any exception from the lookup is printed and treated like a missing package, which
            // gives false.
            packageInfo = BroadcastHelper.getInstance().getPackageInfo(userId, pkg, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return isInnerOrJarPath(packageInfo.applicationInfo.sourceDir);
    }

    /**
     * 返回应用目前的存放地址的目录
     *
     * @param context
     * @param pkg
     * @return
     */
    public static String getAppPath(Context context, String pkg) {
        return resolveAppPath(context, pkg, ApkUtil.hasMultipleApks(context, pkg));
    }

    /**
     * 根据外部传入应用多apk的信息和包名返回应用目前存放的路径
     * @param context
     * @param pkg
     * @param multipleApk
     * @return
     */
    public static String resolveAppPath(Context context, String pkg, boolean multipleApk) {
        String path = AppPathUtil.getPkgPath(context, pkg);
        // Multi-APK apps get the folder that holds the package path, with a trailing slash:
        // "/d/app/base.apk" becomes "/d/app/". An empty path is returned unchanged.
        if (multipleApk && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                path = parentFile.getAbsolutePath() + "/";
            }
        }
        return path;
    }

    /**
     * 返回应用安装后应该存放的apk地址
     */
    public static String getAppSavePath(Context context, String pkg) {
        return resolveSavePath(context, pkg, ApkUtil.hasMultipleApks(context, pkg));
    }

    /**
     * 返回应用安装后应该存放的apk地址
     */
    public static String resolveSavePath(Context context, String pkg, boolean multipleApk) {
        return buildInnerPath(context, pkg, multipleApk, AppPathUtil.isPkgReady(context, pkg));
    }

    public static String buildInnerPath(Context context, String pkg, boolean multipleApk, boolean pkgReady) {
        // returnFlag hands back its argument unchanged, so the branch follows pkgReady directly.
        // For example, pkg "com.example.game" with multipleApk false gives <external
        // storage>/.dygameres.apps/game_res/3rd/jar/com.example.game.jar when pkgReady is false,
        // and <inner dir>com.example.game.jar when it is true.
        boolean conditionMet = returnFlag(pkgReady);
        if (conditionMet) {
            return getInnerDir(context) + pkg + (multipleApk ? "/" : ".jar");
        } else {
            return buildJarPath(pkg, multipleApk);
        }
    }


    /**
     * 获取存放apk文件的路径地址
     * @param pkg
     * @return
     */
    public static String getJarPath(String pkg) {
        return buildJarPath(pkg, false);
    }

    public static String buildJarPath(String pkg, boolean multipleApk) {
        return Environment.getExternalStorageDirectory()
                + "/.dygameres.apps/"
                + "game_res/3rd/jar/"
                + pkg
                + (multipleApk ? "/" : ".jar");
    }

    /**
     * 获取自己目录下inner的路径
     */
    public static String getInnerDir(Context context) {
        // getExternalFilesDir("inner") ends in /files/inner under a folder named for this app's
        // package, which is what isInnerPath and the package-name check in formPathLegal look for
        // once the slash is added.
        return context.getExternalFilesDir("inner")
                + "/";
    }

    /**
     * 若不满足需求则重新安装应用
     *
     * @param context
     * @param path
     */
    public static String formPathLegal(Context context, int userId, String pkg, String path) {
        LogUtil.log("InnerAppUtil", "formPathLegal: ");
        String resultPath = path;
        File file = new File(resultPath);
        // Empty paths and jar-folder paths are always redone. An inner path containing another
        // package name is kept as given. An inner path for this package is kept only while
        // FileCopyUtil still finds app files there. Any other path is redone. A redo that fails
        // leaves the path as given.
        if (TextUtils.isEmpty(resultPath) || resultPath.contains("/game_res/3rd/jar/")) {
            resultPath = InnerAppUtil.copyOrMoveAndRemake(context, userId, pkg, resultPath);
        } else if (isInnerPath(resultPath)) {
            if (resultPath.contains(context.getPackageName())) {
                boolean hasAppFiles = FileCopyUtil.hasAppFiles(file);
                if (!hasAppFiles) {
                    resultPath = InnerAppUtil.copyOrMoveAndRemake(context, userId, pkg, resultPath);
                }
            }
        } else {
            resultPath = InnerAppUtil.copyOrMoveAndRemake(context, userId, pkg, resultPath);
        }
        return resultPath;
    }

    /**
     * 拷贝或者迁移应用
     *
     * @param context
     * @return
     */
    private static String copyOrMoveAndRemake(Context context, int userId, String pkg, String path) {
        LogUtil.log("InnerAppUtil", "copyOrMoveAndRemake: ");
        String originPath = path;
        File file = new File(path);
        boolean multipleApk = false;
        // A jar-folder source that still holds files is used as it is, and its multi-APK state
        // comes from counting the APKs inside it. Otherwise the current location and APK layout
        // are looked up from the package.
        if (originPath.contains("/game_res/3rd/jar/") && FileCopyUtil.hasAppFiles(file)) {
            originPath = path;
            multipleApk = hasSiblingApks(file);
        } else {
            multipleApk = ApkUtil.hasMultipleApks(context, pkg);
            originPath = resolveAppPath(context, pkg, multipleApk);
        }
        // The target lands in the inner folder only when the source holds an APK with arm64
        // libraries; otherwise it is the jar-folder path.
        String targetPath = buildInnerPath(context, pkg, multipleApk, hasApkAt(originPath));
        // 路径一致直接返回
        if (TextUtils.equals(path, targetPath)) {
            return path;
        }
        // The steps must succeed in turn: copy, then install from the target, then record the
        // target. If the copy or the install fails, the original path is returned and the app list
        // is not edited.
        boolean copyRet = FileCopyUtil.copyAppFile(originPath, targetPath, true);
        if (copyRet) {
            AppListManager appListManager = AppListManager.getInstance().init(context);
            boolean installRet = PlatformSdk.getInstance().installAppCacheFlag(context, targetPath, true);
            LogUtil.log("InnerAppUtil", "copyOrMoveAndRemake: ret = " + installRet);
            if (installRet) {
                // The new location is stored under the "savepath" key in the app list file of the
                // given user.
                Map<String, String> map = new HashMap<>();
                map.put("savepath", targetPath);
                appListManager.editAppListDetail4("", pkg, map, appListManager.getAppListFile(userId));
                return targetPath;
            }
        }
        return path;
    }

    /**
     * 拷贝应用
     *
     * @param context
     * @param appPkg
     * @return
     */
    public static boolean copyApp(Context context, String appPkg) {
        // The source is the current location and the target is the path chosen through
        // AppPathUtil.isPkgReady. The files are only copied here; nothing is installed or
        // recorded.
        String path = getAppPath(context, appPkg);
        String targetPath = getAppSavePath(context, appPkg);
        LogUtil.log("InnerAppUtil", "copyApp: pkg = " + appPkg
                + " originPath = " + path + " savePath = " + targetPath);

        return FileCopyUtil.copyAppFile(path, targetPath, true);
    }

    public static boolean isOwnedPath(Context context, @NonNull String path) {
        // An inner path counts as owned only when it contains this app's package name, and a
        // jar-folder path only when it holds an arm64-capable APK. Anything else is not owned.
        if (isInnerPath(path)) {
            return path.contains(context.getPackageName());
        } else if (isJarPath(path)) {
            return hasApkAt(path);
        }
        return false;
    }

    public static boolean isJarPath(@NonNull String path) {
        return path.contains("/game_res/3rd/jar/");
    }

    public static boolean isInnerPath(@NonNull String path) {
        return path.contains("/files/inner/");
    }

    /**
     * 根据指定路径下apk文件的扫描结果进行判断
     *
     * @param path
     * @return
     */
    public static boolean hasApkAt(@NonNull String path) {
        File file = new File(path);
        return hasValidApk(file);
    }

    /**
     * True only when the scanned ABI flags include arm64. A missing file leaves the flags at 0.
     * For a directory, the ".apk" files inside the directory itself are scanned.
     */
    public static boolean hasValidApk(@NonNull File file) {
        int abiFlag = 0;
        if (file.exists()) {
            if (file.isFile()) {
                abiFlag |= AbiUtil.scanLibAbis(file);
            } else if (file.isDirectory()) {
                // A directory with no parent, the filesystem root, is skipped and the flags stay
                // 0. Only the .apk entries directly in the folder are scanned, not those in
                // subfolders. Their flags are OR-ed together, so one arm64 APK among several is
                // enough.
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    File[] subFiles = file.listFiles((dir, fileName) -> {
                        return fileName.endsWith(".apk");
                    });
                    if (subFiles != null && subFiles.length > 0) {
                        for (File apkFile : subFiles) {
                            abiFlag |= AbiUtil.scanLibAbis(apkFile);
                        }
                    }
                }
            }
        }
        return AbiUtil.supportsArm64(abiFlag);
    }

    /**
     * 检测文件目录下是否存在多个apk文件
     * @param file
     * @return
     */
    public static boolean hasSiblingApks(@NonNull File file) {
        // A regular file always gives false. For a directory, the ".apk" entries inside it are
        // counted, and two or more give true.
        if (file.exists()) {
            if (file.isFile()) {
                return false;
            } else if (file.isDirectory()) {
                File parentFile = file.getParentFile();
                // Unlike in hasValidApk, the parent must also exist. A folder holding base.apk and
                // split_config.apk gives true; a folder holding only base.apk gives false.
                if (parentFile != null && parentFile.exists()) {
                    File[] subFiles = file.listFiles((dir, fileName) -> {
                        return fileName.endsWith(".apk");
                    });
                    return subFiles != null && subFiles.length > 1;
                }
            }
        }
        return false;
    }

    /**
     * 获得文件(夹)名称
     *
     * @return .jar文件名称
     */
    public static String getJarOrDirName(String appSavePath) {
        String appName = "";
        if (!TextUtils.isEmpty(appSavePath)) {
            File file = new File(appSavePath);
            // "/a/com.example.game.jar" gives "com.example.game", and "/a/com.example.game/" gives
            // "com.example.game" too, because File drops the trailing slash. Any other ending, or
            // an empty input, gives "". replace strips every ".jar" in the name, not just the
            // suffix.
            if (appSavePath.endsWith(".jar")) {
                appName = file.getName().replace(".jar", "");
            } else if (appSavePath.endsWith("/")) {
                appName = file.getName();
            }
        }
        return appName;
    }

    static boolean returnFlag(boolean flag) {
        return flag;
    }
}
