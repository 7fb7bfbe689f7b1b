package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.constant.PkgConstants;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for APK paths, config directories, user state and file copy/delete.
 */
public class CommonDataUtil {
    private static final String TAG = "CommonDataUtil";

    Handler mHandler = new Handler(Looper.getMainLooper());


    public static boolean isArm64(Context context, String pkg) {
        String installedApkPath = getInstalledApkPath(context, pkg);
        return ApkFileUtil.isArm64FromPath(context, pkg, installedApkPath);
    }

    public static String getInstalledApkPath(Context context, String pkgName) {
        String path = ApkPathUtil.INSTANCE.getInstalledApkPathOf(context, pkgName);
        return path;
    }

    /**
     * 获取cfg文件路径
     *
     * @return cfg文件
     */
    public static String getCfgFilePath(Context context) {
        String cfg = "/.dyga" + "meres.ap" + "ps/game_" + "res/3" + "rd/con" + "fig/";
        String root;

        // The config path goes under external storage when it is mounted; otherwise the same
        // suffix is placed under the user data path.
        String msExtralPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            msExtralPath = Environment.getExternalStorageDirectory().toString() + cfg;
        }

        if (TextUtils.isEmpty(msExtralPath)) {
            root = CommonUtil.getUserDataPath(context) + cfg;
        } else {
            root = msExtralPath;
        }

        return root;
    }

    /**
     * Files are deleted, and directories are walked recursively, but the directories themselves
     * are kept. A directory whose listing returns null is left as it is.
     */
    public static void deleteAll(File file) {
        Log.d(TAG, "deleteAll: f.isFile():" + file.isFile());
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteAll(f);
                }
            }
        }
    }

    /**
     * @return true表示是新用户
     */
    public static boolean isNewUser(Context context, int space) {
        // Space 0 maps to gameplugins, and space n > 0 to gameplugins/n. The user counts as new
        // unless that directory holds a subdirectory named like a package (contains ".", not
        // hidden) that is not in VM_DEFAULT_PKG. A missing directory also means a new user.
        final String dirPath = CommonUtil.getUserDataPath(context) + "/gameplugins" + (space > 0 ? ("/" + space) : "");
        String filePath = dirPath;
        Log.d(TAG, "isNewUser: filePath = " + filePath);
        File f = new File(filePath);
        boolean isNewestUser = true;
        if (f.exists()) {
            final List<String> VM_DEFAULT_PKG = Arrays.asList(PkgConstants.VM_DEFAULT_PKG);
            File[] fs = f.listFiles();
            if (fs != null) {
                for (File f2 : fs) {
                    Log.d(TAG, "run: f2 = " + f2);
                    if (f2.isDirectory()) {
                        String name = f2.getName();
                        Log.d(TAG, "isNewUser: name = " + name);
                        if (!TextUtils.isEmpty(name) && name.contains(".") && !name.startsWith(".")) {
                            if (!VM_DEFAULT_PKG.contains(name)) {
                                isNewestUser = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        Log.d(TAG, "isNewUser: " + isNewestUser);
        return isNewestUser;
    }

    public static void deleteFile(File file) {
        if (file == null) return;
        boolean isD = file.isDirectory();
        Log.d(TAG, isD + ", deleteFile: " + file.getAbsolutePath());
        // Files and empty directories are deleted. A non-empty directory has its contents deleted
        // but is not removed in the same call.
        if (isD && file.listFiles().length > 0) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        } else {
            file.delete();
        }
    }

    /**
     * 获取cfg文件路径
     *
     * @return cfg文件
     */
    public static String getNewCfgFilePath(Context context) {
        // Returns "" when external storage is not mounted; unlike getCfgFilePath, it has no
        // internal fallback.
        String cfg = "/" + "game_" + "res/3" + "rd/con" + "fig/";
        String root = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().toString()
                    + "/." + context.getPackageName() + cfg;
        }
        return root;
    }

    /**
     * 从数据流中复制文件
     */
    public static boolean copyFile(InputStream src, String dstPath) {
        // Returns false for a null stream, an empty path or any I/O error. Missing parent
        // directories are created first. The stream is closed when the copy ends.
        if (src != null && !TextUtils.isEmpty(dstPath)) {
            FileOutputStream out = null;
            try {
                File desFile = new File(dstPath);
                File parent = desFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(dstPath);
                byte[] buffer = new byte[1024];
                int temp;
                while ((temp = src.read(buffer)) > 0) {
                    out.write(buffer, 0, temp);
                }
                src.close();
                out.close();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "222copyFile: has exception = " + e.getMessage());
                e.printStackTrace();
            } finally {
                closeQuietly(src);
                closeQuietly(out);
            }
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "closeQuietly: has exception = " + e.getMessage());
        }
    }

    /**
     * Opens the source file and delegates to the stream variant. Returns false when the source
     * cannot be opened.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        Log.d(TAG, "copyFile: " + srcPath + ", " + dstPath);
        try {
            File srcFile = new File(srcPath);
            InputStream src = new FileInputStream(srcFile);
            return copyFile(src, dstPath);
        } catch (Exception e) {
            Log.e(TAG, "copyFile: has exception = " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
