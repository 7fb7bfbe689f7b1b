/*
 * File helpers for the plugin area: they resolve installed APK paths and config directories,
 * delete file trees, copy streams into files, and decide whether a space holds only default
 * packages. Paths are built from CommonUtil.getUserDataPath or from external storage when it is
 * mounted. isNewUser scans gameplugins, or its per-space subfolder, and treats any package-named
 * folder outside PkgConstants.VM_DEFAULT_PKG as proof of an existing user. The path-based copyFile
 * opens a stream and hands it to the stream overload, which closes it.
 */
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

public class CommonDataUtil {
    private static final String TAG = "CommonDataUtil";

    Handler mHandler = new Handler(Looper.getMainLooper());


    public static boolean isArm64(Context context, String pkg) {
        // The APK path comes from ApkPathUtil, and the ABI check then reads that file.
        String installedApkPath = getInstalledApkPath(context, pkg);
        return ApkFileUtil.isArm64FromPath(context, pkg, installedApkPath);
    }

    public static String getInstalledApkPath(Context context, String pkgName) {
        return ApkPathUtil.INSTANCE.getInstalledApkPathOf(context, pkgName);
    }

    /**
     * 获取cfg文件路径
     *
     * @return cfg文件
     */
    public static String getCfgFilePath(Context context) {
        // The path is put together from pieces and appended to a root, so the result is an
        // absolute directory that ends with a slash.
        String cfg = "/.dyga" + "meres.ap" + "ps/game_" + "res/3" + "rd/con" + "fig/";
        String root;

        String externalPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalPath = Environment.getExternalStorageDirectory().toString() + cfg;
        }

        // When storage is not mounted externalPath stays null, and the same relative path is
        // placed under the user data directory instead.
        if (TextUtils.isEmpty(externalPath)) {
            root = CommonUtil.getUserDataPath(context) + cfg;
        } else {
            root = externalPath;
        }

        return root;
    }

    public static void deleteAll(File file) {
        Log.d(TAG, "deleteAll: f.isFile():" + file.isFile());
        // Only files are removed; directories are walked but stay in place, so an emptied tree of
        // folders remains.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles returns null for unreadable paths or paths that do not exist, so those are
            // skipped quietly.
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
        // Space 0 or a negative space checks gameplugins itself, and space 2 checks gameplugins/2.
        final String dirPath = CommonUtil.getUserDataPath(context) + "/gameplugins" + (space > 0 ? ("/" + space) : "");
        Log.d(TAG, "isNewUser: filePath = " + dirPath);
        File dir = new File(dirPath);
        // A missing directory or one with no qualifying folders counts as a new user.
        boolean isNewestUser = true;
        if (dir.exists()) {
            final List<String> defaultPackages = Arrays.asList(PkgConstants.VM_DEFAULT_PKG);
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    Log.d(TAG, "run: child = " + child);
                    if (child.isDirectory()) {
                        String name = child.getName();
                        Log.d(TAG, "isNewUser: name = " + name);
                        // Only folder names that look like packages count: "com.a.b" qualifies,
                        // while ".cache" and "data" are ignored; the first one not among the
                        // default packages ends the scan.
                        if (!TextUtils.isEmpty(name) && name.contains(".") && !name.startsWith(".")) {
                            if (!defaultPackages.contains(name)) {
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
        boolean isDirectory = file.isDirectory();
        Log.d(TAG, isDirectory + ", deleteFile: " + file.getAbsolutePath());
        // A directory that has children has its contents deleted recursively while the directory
        // itself is kept; a file or an empty directory is deleted directly.
        if (isDirectory && file.listFiles().length > 0) {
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
        String cfg = "/" + "game_" + "res/3" + "rd/con" + "fig/";
        String root = "";
        // Unlike getCfgFilePath there is no internal fallback: with storage not mounted the result
        // is an empty string.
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
                File dstFile = new File(dstPath);
                File parent = dstFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(dstPath);
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = src.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                src.close();
                out.close();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "222copyFile: has exception = " + e.getMessage());
                e.printStackTrace();
            } finally {
                // These closes also run on the exception path; on success the streams were closed
                // already, and closeQuietly ignores a second close failing.
                closeQuietly(src);
                closeQuietly(out);
            }
        }
        return false;
    }

    /**
     * Used only for cleanup, so a close failure is logged rather than thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "closeQuietly: has exception = " + e.getMessage());
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        Log.d(TAG, "copyFile: " + srcPath + ", " + dstPath);
        try {
            File srcFile = new File(srcPath);
            // The stream opened here is closed by the stream overload; a missing or unreadable
            // source throws before that call and returns false.
            InputStream src = new FileInputStream(srcFile);
            return copyFile(src, dstPath);
        } catch (Exception e) {
            Log.e(TAG, "copyFile: has exception = " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
