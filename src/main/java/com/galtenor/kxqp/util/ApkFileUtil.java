/*
 * Works out which ARM native-library ABIs an app's APKs carry and whether the app should run as
 * 64-bit. Library flags form a bit set: 1 for arm32 and 2 for arm64, so 3 means both. getArmFlags
 * and getArmFlagsFromPath pass a path supplier to getArmFlagsWith, which memoizes detectArmFlags
 * per package and path. detectArmFlags either reads the parsed application info or ORs scanApkLibs
 * over every .apk in the APK's directory. isArm64With combines the process bitness, an arm32-only
 * check and a reflective read of the parsed package's use32bitAbi field, and memoizes that last
 * answer in its own map.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.util.Supplier;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkFileUtil {
    /**
     * Both maps are keyed by package and APK path and are only ever added to here, so a result
     * holds for the life of the process unless the path changes.
     */
    private static final Map<AbiCacheKey, Boolean> arm64ResultCache = new HashMap<>();
    private static final Map<AbiCacheKey, Integer> armFlagCache = new HashMap<>();
    /**
     * Null until is64BitProcess first runs, then fixed for the process.
     */
    private static Boolean is64BitCache;

    /**
     * Cache key with value equality on both fields; either may be null, since Objects.equals and
     * Objects.hash accept nulls.
     */
    public static class AbiCacheKey {
        String packageName;
        String apkPath;

        public AbiCacheKey(String packageName, String apkPath) {
            this.packageName = packageName;
            this.apkPath = apkPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AbiCacheKey that = (AbiCacheKey) o;
            return Objects.equals(packageName, that.packageName) &&
                    Objects.equals(apkPath, that.apkPath);
        }

        @Override
        public int hashCode() {
            return Objects.hash(packageName, apkPath);
        }
    }

    public static int getArmFlags(Context context, String packageName) {
        return getArmFlagsWith(context, packageName,
                () -> resolveApkPath(context, packageName));
    }

    /**
     * 获取是否是arm64的标记
     *
     * @param pathSupplier 提供apk文件路径
     */
    public static int getArmFlagsWith(Context context, String packageName, Supplier<String> pathSupplier) {
        // The supplier runs on every call, cache hit or not, because the path is part of the key.
        String apkFilePath = pathSupplier.get();
        AbiCacheKey cacheKey = new AbiCacheKey(packageName, apkFilePath);
        Integer recorded = armFlagCache.get(cacheKey);
        if (recorded != null) {
            return recorded;
        }

        // detectArmFlags never returns 0, so cached values are 1, 2 or 3.
        int result = detectArmFlags(context, apkFilePath);
        armFlagCache.put(cacheKey, result);
        return result;
    }

    /**
     * 给定apk路径，获取原生库信息
     *
     * @param apkFilePath apk文件路径
     * @return 若包含arm32则返回1，若包含arm64则返回2，若两者都有则返回3
     */
    public static int getArmFlagsFromPath(Context context, String packageName, String apkFilePath) {
        return getArmFlagsWith(context, packageName, () -> identityPath(apkFilePath));
    }

    /**
     * 判断zip/apk包内是否包含arm32,arm64库
     *
     * @return 若包含arm32则返回1，若包含arm64则返回2，若两者都有则返回3
     */
    public static int scanApkLibs(File apkFile) {
        int result = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkFile);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                // Only entries under lib/ ending in so count, and ABIs other than the three ARM
                // folders, such as x86, add nothing. For an APK holding lib/armeabi-v7a/libfoo.so
                // and lib/arm64-v8a/libfoo.so the result is 2 | 1 = 3 and the scan stops early.
                if (zipEntryName.startsWith("lib/") && zipEntryName.endsWith("so")) {
                    if (zipEntryName.startsWith("lib/arm64-v8a/lib")) {
                        result |= 2;
                        if (result == 3) {
                            break;
                        }
                    }
                    if (zipEntryName.startsWith("lib/armeabi/lib") ||
                            zipEntryName.startsWith("lib/armeabi-v7a/lib")) {
                        result |= 1;
                        if (result == 3) {
                            break;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // A failure to open or read the archive is logged and the bits gathered so far are
            // returned, 0 if the open itself failed.
            ex.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static int detectArmFlags(Context context, String apkFilePath) {
        int source = 0;
        if (context != null) {
            File file = new File(apkFilePath);
            if (file.exists()) {
                // The APK is treated as a Harmony app only when its path doesn't contain this
                // app's own package name and HarmonyChecker agrees; such apps are judged from
                // their parsed native library directory instead of a zip scan.
                boolean harmonyApp = !apkFilePath.contains(context.getPackageName()) && HarmonyChecker.isHarmonyApp(context, apkFilePath);
                if (harmonyApp) {
                    source = detectArmFlagsFromAppInfo(context, apkFilePath);
                } else {
                    // A file path is widened to its parent directory so that split APKs installed
                    // beside the base APK are scanned too; a directory path is scanned as is.
                    if (file.isFile()) {
                        file = file.getParentFile();
                    }
                    if (file != null) {
                        File[] apkList = file.listFiles((dir, name) -> isApkFile(dir, name));
                        if (apkList != null && apkList.length > 0) {
                            for (File apk : apkList) {
                                source |= scanApkLibs(apk);
                                if (source == 3) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        int result = source;
        // No flags, whether from a null context, a missing path or an APK with no ARM libraries,
        // is reported as 3, so such an app counts as supporting both and is neither arm32-only nor
        // arm64-only.
        if (source == 0) {
            result = 3;
        }
        return result;
    }

    private static int detectArmFlagsFromAppInfo(Context context, String apkFilePath) {
        int source = 0;
        try {
            ApplicationInfo applicationInfo = PackageUtil.getApkApplicationInfo(context, apkFilePath);
            // The two suffixes exclude each other, so this returns 0, 1 or 2; a null
            // nativeLibraryDir or a parse failure lands in the catch and gives 0.
            if (applicationInfo != null) {
                //兼容鸿蒙
                if (applicationInfo.nativeLibraryDir.endsWith("/lib/arm64")) {
                    source |= 2;
                }
                if (applicationInfo.nativeLibraryDir.endsWith("/lib/arm")) {
                    source |= 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * 是否有arm64库或没有任何原生库
     *
     * @param armFlag 标志
     * @return true/false
     */
    public static boolean isArm64Compatible(int armFlag) {
        // Example: 3 and 2 give true, 1 gives false, and 0 also gives true.
        return ((armFlag & 2) == 2) || armFlag == 0;
    }

    /**
     * 是否有arm64库
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true/false
     */
    public static boolean hasArm64Lib(Context context, String packageName) {
        int flags = getArmFlags(context, packageName);
        return (flags & 2) == 2;
    }

    /**
     * Exact match, so a flag of 3 makes both isArm32Only and isArm64Only false.
     */
    public static boolean isArm32Only(Context context, String packageName, String apkFilePath) {
        int armFlag = ApkFileUtil.getArmFlagsFromPath(context, packageName, apkFilePath);
        return armFlag == 1;
    }

    public static boolean isArm64Only(Context context, String packageName, String apkFilePath) {
        int armFlag = ApkFileUtil.getArmFlagsFromPath(context, packageName, apkFilePath);
        return armFlag == 2;
    }

    /**
     * 是否使用32位abi运行
     *
     * @param packageName 包名
     * @return true 是
     */
    private static boolean use32BitAbi(Context context, String packageName, String apkFilePath) {
        // Class.forName, getDeclaredMethod and getDeclaredField are themselves looked up and
        // called through Method.invoke to reach the platform's hidden PackageParser.
        Method getDeclaredMethod;
        Method forName;
        Method declaredField;
        try {
            forName = Class.class.getDeclaredMethod("forName", String.class);
            getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            declaredField = Class.class.getDeclaredMethod("getDeclaredField", String.class);

            Class parserClass = (Class) forName.invoke(null, "android.content.pm.PackageParser");
            Class packageClass = (Class) forName.invoke(null, "android.content.pm.PackageParser$Package");
            Method parsePackageMethod = (Method) getDeclaredMethod.invoke(parserClass, "parsePackage",
                    new Class[]{File.class, int
                            .class});
            // An empty path falls back to the installed source path for the package.
            if (TextUtils.isEmpty(apkFilePath)) {
                apkFilePath = PackageUtil.getApkSourcePath(context, packageName);
            }
            if (!TextUtils.isEmpty(apkFilePath)) {
                File sourceFile = new File(apkFilePath);
                // parsePackage is given the APK's directory, not the file, with flags 0.
                File parentFile = sourceFile.getParentFile();

                Object newInstance = parserClass.newInstance();
                Object parsedPackage = parsePackageMethod.invoke(newInstance, parentFile, 0);
                try {
                    Field use32bitAbi = (Field) declaredField.invoke(packageClass, "use32bitAbi");
                    return use32bitAbi.getBoolean(parsedPackage);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // 反射解析失败时视为不使用32位abi
        }

        return false;
    }

    public static boolean is64BitProcess() {
        // The first call decides from SUPPORTED_64_BIT_ABIS and Process.is64Bit. Later calls
        // return the cached answer.
        if (is64BitCache == null) {
            String[] abi = Build.SUPPORTED_64_BIT_ABIS;
            if (abi == null) {
                is64BitCache = Boolean.FALSE;
            } else {
                try {
                    is64BitCache = android.os.Process.is64Bit();
                } catch (NoSuchMethodError | Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // If is64Bit threw, the cache is still null here; defaulting it to false means later calls
        // don't retry.
        if (is64BitCache == null) {
            is64BitCache = Boolean.FALSE;
        }
        return is64BitCache;
    }

    public static boolean isArm64App(Context context, String packageName) {
        return isArm64With(context, packageName, () -> resolveApkPathForArm64(context, packageName));
    }

    public static boolean isArm64With(Context context, String packageName, Supplier<String> pathSupplier) {
        boolean is64Bit = ApkFileUtil.is64BitProcess();
        // In a 32-bit process the APK is never inspected and true is returned.
        if (!is64Bit) {
            return true;
        }
        String apkFilePath = pathSupplier.get();
        // Arm32-only APKs short-circuit to false before the result cache, relying on the flag
        // cache instead.
        boolean isOnlyArm32 = ApkFileUtil.isArm32Only(context, packageName, apkFilePath);
        if (isOnlyArm32) {
            return false;
        }

        AbiCacheKey cacheKey = new AbiCacheKey(packageName, apkFilePath);
        Boolean cacheResult = arm64ResultCache.get(cacheKey);
        if (cacheResult != null) {
            return cacheResult;
        }

        // Otherwise the answer is whether the parsed package does not ask for the 32-bit ABI; for
        // example, flags 3 with use32bitAbi false gives true, which is then cached.
        boolean use32bitAbi = ApkFileUtil.use32BitAbi(context, packageName, apkFilePath);
        arm64ResultCache.put(cacheKey, !use32bitAbi);
        return !use32bitAbi;
    }

    /**
     * 给定apk路径，判断用arm32还是arm64运行
     *
     * @param apkFilePath apk文件路径
     * @return true 使用arm64运行，false 使用arm32运行
     */
    public static boolean isArm64FromPath(Context context, String packageName, String apkFilePath) {
        return isArm64With(context, packageName, () -> identityString(apkFilePath));
    }

    private static String resolveApkPath(Context context, String packageName) {
        return PackageUtil.getApkSourcePath(context, packageName);
    }

    private static String resolveApkPathForArm64(Context context, String packageName) {
        return PackageUtil.getApkSourcePath(context, packageName);
    }

    private static String identityPath(String apkFilePath) {
        return apkFilePath;
    }

    private static String identityString(String apkFilePath) {
        return apkFilePath;
    }

    /**
     * Listing filter; the directory argument is ignored and only the .apk suffix matters.
     */
    private static boolean isApkFile(File dir, String name) {
        return name.endsWith(".apk");
    }
}
