/*
 * Decides whether an app can run in the current process's instruction width. is64BitProcess asks
 * the platform once and caches the answer. checkArmType scans the native libraries packed in the
 * APKs of an app's directory and returns a bit mask: 1 for 32-bit ARM, 2 for arm64, 3 for both.
 * checkArm64Support combines the two, and when an app is not 32-only it asks the framework's
 * package parser for its use32bitAbi flag. All results are memoized in static maps keyed by
 * package name and path.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Supplier;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AbiUtil {

    /**
     * Answers of checkArm64Support per package and path; never cleared, so a changed APK at the
     * same path keeps its first answer.
     */
    private static final Map<AbiUtil.AbiKey, Boolean> arm64Cache = new HashMap<>();
    /**
     * Masks from scanArmTypeOfApk per package and path, including the fallback 3 when nothing was
     * found.
     */
    private static final Map<AbiUtil.AbiKey, Integer> armTypeCache = new HashMap<>();
    /**
     * Null until the first is64BitProcess call; afterwards never null and never recomputed.
     */
    private static Boolean cached64Bit = null;

    /**
     * Below Lollipop, with no 64-bit ABI list, or when the platform query throws, the answer
     * becomes false.
     */
    public static boolean is64BitProcess() {
        boolean is64BitForResult = false;
        if (cached64Bit == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] ss64 = Build.SUPPORTED_64_BIT_ABIS;
                if (ss64 == null) {
                    cached64Bit = false;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            cached64Bit = android.os.Process.is64Bit();
                            LogUtil.debug("AbiUtil", "is64BitProcess: >= M " + cached64Bit);
                        } catch (NoSuchMethodError | Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //5.0-5.1 反射
                        try {
                            //VMRuntime.getRuntime()
                            Class<?> VMRuntimeClass = Class.forName("dalvik.system.VMRuntime");
                            Object vimRuntime = VMRuntimeClass.getDeclaredMethod("getRuntime").invoke(null);
                            //VMRuntime.is64Bit()
                            Method method = VMRuntimeClass.getDeclaredMethod("is64Bit");
                            cached64Bit = (Boolean) method.invoke(vimRuntime);
                            LogUtil.debug("AbiUtil", "is64BitProcess: < M " + cached64Bit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Later calls only log the ABI list properties and return the cached value unchanged.
            String ro64 = CommonUtil.getSystemProperty("ro.product.cpu.abilist64");
            String ro32 = CommonUtil.getSystemProperty("ro.product.cpu.abilist32");
            LogUtil.debug("AbiUtil", "is64BitProcess: " + ro64 + ", " + ro32);
            if (cached64Bit && !TextUtils.isEmpty(ro64)) {
                cached64Bit = true;
            }
        }
        // Covers the pre-Lollipop path and failed queries, so a failure stays cached as 32-bit for
        // the rest of the process.
        if (cached64Bit == null) {
            cached64Bit = false;
        }
        is64BitForResult = cached64Bit;
        Log.d("AbiUtil", "is64BitProcess: is64BitForResult = " + is64BitForResult);
        return is64BitForResult;
    }

    /**
     * In a 32-bit process the supplier is never called, so AppUtil is not asked for the path.
     */
    public static boolean isArm64App(Context context, String pkg) {
        return checkArm64Support(context, pkg, () -> AppUtil.getApkPath(context, pkg));
    }

    public static boolean isArm64AppAtPath(Context context, String pkg, String apkPath) {
        return checkArm64Support(context, pkg, () -> keepPkg(apkPath));
    }

    /**
     * In a 32-bit process every app counts as usable. Otherwise an app whose scan finds only
     * 32-bit ARM libraries gets false. For arm64-only, both, or none, the parser's use32bitAbi
     * flag decides. For example, mask 3 with use32bitAbi false gives true.
     */
    public static boolean checkArm64Support(Context context, String pkg, Supplier<String> apkPath) {
        boolean bitProcess = AbiUtil.is64BitProcess();  //是否是64位
        Log.d("AbiUtil", "isArm64: bitProcess = " + bitProcess);
        if (!bitProcess) {
            return true; //32位下认为应用支持64位
        }
        String path = apkPath.get();
        boolean isOnlyArm32 = AbiUtil.isArm32Only(context, pkg, path);  //是否是32位
        Log.d("AbiUtil", "isArm64: isOnlyArm32 = " + isOnlyArm32 + ", " + pkg);
        if (isOnlyArm32) {
            return false; //32下无法使用64位应用
        }
        AbiUtil.AbiKey key = new AbiUtil.AbiKey(pkg, path);
        Boolean arm64 = arm64Cache.get(key);
        if (arm64 != null) {
            Log.d("AbiUtil", "isArm64: arm64 = " + arm64);
            return arm64;
        }
        //可能sodir是空,使用反射判断是否是32，不放心的地方
        boolean invoke = readUse32bitAbi(context, pkg, path);
        arm64Cache.put(key, !invoke);
        return !invoke;//不是32,就是64
    }

    /**
     * Reaches the hidden PackageParser by invoking forName, getDeclaredMethod and getDeclaredField
     * reflectively on Class itself. It parses the APK's parent directory with flags 0 and reads
     * the resulting Package's use32bitAbi field. Any exception, or a path that stays empty after
     * the fallback, returns false, which callers treat as 64-bit capable.
     */
    private static boolean readUse32bitAbi(Context context, String pkg, String apkPath) {
        boolean invoke = false;
        try {
            Method forNameMethod = Class.class.getDeclaredMethod("forName", String.class);
            Method declaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Method declaredFieldObjectMethod = Class.class.getDeclaredMethod("getDeclaredField", String.class);

            Class packageParsserClass = (Class) forNameMethod.invoke(null, "android.content.pm.PackageParser");
            Class packageClass = (Class) forNameMethod.invoke(null, "android.content.pm.PackageParser$Package");

            LogUtil.debug("AbiUtil", "getUse32bitAbi: className = " + packageParsserClass);
            LogUtil.debug("AbiUtil", "getUse32bitAbi: packageClass = " + packageClass);

            Method parsePackageMethod = (Method) declaredMethod.invoke(packageParsserClass, "parsePackage", new Class[]{File.class, int.class});
            LogUtil.debug("AbiUtil", "getUse32bitAbi: parsePackageMethod = " + parsePackageMethod);

            String filePath;
            // An empty given path falls back to the installed APK location of pkg.
            if (TextUtils.isEmpty(apkPath)) {
                filePath = AppUtil.getApkPath(context, pkg);
            } else {
                filePath = apkPath;
            }
            if (!TextUtils.isEmpty(filePath)) {
                final File apkFile = new File(filePath);    //非空必须为文件
                LogUtil.debug("AbiUtil", "getUse32bitAbi: " + apkFile);
                final File sourceDir = apkFile.getParentFile();
                LogUtil.debug("AbiUtil", "getUse32bitAbi: " + sourceDir);
                Object instance = packageParsserClass.newInstance();
                instance = parsePackageMethod.invoke(instance, sourceDir, 0);
                LogUtil.debug("AbiUtil", "getUse32bitAbi: invoke = " + instance);
                //可能sodir是空,使用反射判断是否是32，不放心的地方
                try {
                    Field use32bitApi = (Field) declaredFieldObjectMethod.invoke(packageClass, "use32bitAbi");
                    LogUtil.debug("AbiUtil", "getUse32bitAbi: use32bitAbi = " + use32bitApi);
                    invoke = use32bitApi.getBoolean(instance);
                    Log.d("AbiUtil", "use32bitAbi, " + pkg + ", isArm64: " + instance + ", " + invoke);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.debug("AbiUtil", "getUse32bitAbi: exception " + e.getMessage());
        }
        return invoke;
    }

    /**
     * Identity function that wraps an already known path as the Supplier the check methods expect.
     */
    private static String keepPkg(String apkPath) {
        return apkPath;
    }


    public static int checkArmTypeAtPath(Context context, String pkg, String apkFilePath) {
        return checkArmType(context, pkg, () -> keepPath(apkFilePath));
    }

    private static String keepPath(String apkFilePath) {
        return apkFilePath;
    }

    /**
     * The supplier is called on every call, before the cache lookup, so the path it returns is
     * part of the key. A cached mask is returned without touching the disk.
     */
    public static int checkArmType(Context context, String pkg, Supplier<String> apkFilePath) {
        Log.d("AbiUtil", "checkArm: start  " + pkg);
        String apkPath = apkFilePath.get();
        AbiUtil.AbiKey key = new AbiUtil.AbiKey(pkg, apkPath);
        Integer abi = armTypeCache.get(key);
        if (abi != null) {
            return abi;
        }
        abi = scanArmTypeOfApk(context, apkPath);
        armTypeCache.put(key, abi);
        return abi;
    }

    /**
     * Returns the OR of the ARM bits found. It returns 3 when nothing was found, when the context
     * is null, or when the path does not exist. With a non-null context the path must be non-null,
     * since new File(null) throws NullPointerException. For example, base.apk with no libraries
     * (0) beside a split holding lib/arm64-v8a/libfoo.so (2) yields 2.
     */
    private static int scanArmTypeOfApk(Context context, String apkFilePath) {
        int bits = 0;
        if (context != null) {
            File apkFile = new File(apkFilePath);
            if (apkFile.exists()) {
                // Paths containing this app's own package name skip the HarmonyUtil check and are
                // always scanned.
                boolean harmonyApp = !apkFilePath.contains(context.getPackageName()) && HarmonyUtil.isHarmonyApp(context, apkFilePath);
                LogUtil.debug("AbiUtil", "checkArm: harmonyApp = " + harmonyApp);
                if (harmonyApp) {
                    bits |= checkArmFromAppInfo(context, apkFilePath);
                } else {
                    // A file path is widened to its directory so that split APKs beside the base
                    // APK are scanned too.
                    if (apkFile.isFile()) {
                        apkFile = apkFile.getParentFile();
                    }
                    if (apkFile != null) {
                        File[] apkFiles = apkFile.listFiles((dir1, name) -> isApkFile(dir1, name));
                        File apk;
                        if (apkFiles != null && apkFiles.length > 0) {
                            for (int i = 0, length = apkFiles.length; i < length; i++) {
                                apk = apkFiles[i];
                                bits |= scanApkAbiBits(apk);
                                // 3 is the largest mask, so the remaining APKs cannot change the
                                // result.
                                if (bits == 3) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // nothing found counts as both 32 and 64 bit
        int result = bits == 0 ? 3 : bits;
        LogUtil.debug("AbiUtil", "checkArm: apkFilePath = " + apkFilePath + " result = " + result);
        return result;
    }

    private static boolean isApkFile(File dir, String name) {
        return name.endsWith(".apk");
    }

    /**
     * Returns only the bits it sees: 2 for lib/arm64-v8a/lib entries, 1 for lib/armeabi or
     * lib/armeabi-v7a, and 0 for other ABIs or an unreadable archive. The zip is closed in finally
     * even when reading fails.
     */
    public static int scanApkAbiBits(File apk) {
        int bits = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("lib/") && name.endsWith("so")) {
                    if (name.startsWith("lib/arm64-v8a/lib")) {
                        bits |= 2;
                        if (bits == 3) {
                            break;
                        }
                    }
                    if (name.startsWith("lib/armeabi/lib") || name.startsWith("lib/armeabi-v7a/lib")) {
                        bits |= 1;
                        if (bits == 3) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bits;
    }

    /**
     * Infers the mask from the directory the system chose for the app's native libraries, so at
     * most one bit is set. A null ApplicationInfo or nativeLibraryDir gives 0, which the caller
     * turns into 3.
     */
    private static int checkArmFromAppInfo(Context context, String apkFilePath) {
        ApplicationInfo info = null;
        int result = 0;
        try {
            info = AppUtil.getApplicationInfoFromApkPath(context, apkFilePath);
            if (info != null) {
                Log.d("AbiUtil", "checkArmWithApplicationInfo: nativeLibraryDir = " + info.nativeLibraryDir);
                if (info.nativeLibraryDir.endsWith("/lib/arm64")) {
                    result |= 2;
                }
                if (info.nativeLibraryDir.endsWith("/lib/arm")) {
                    result |= 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AbiUtil", "checkArmWithApplicationInfo: " + result);
        return result;
    }

    /**
     * True when the arm64 bit is set (2 or 3) and for 0, meaning nothing was detected; mask 1
     * gives false.
     */
    public static boolean hasArm64Bit(int armType) {
        return ((armType & 2) == 2) || armType == 0;
    }

    /**
     * Mask 3 is not arm64-only, so this holds only for apps shipping arm64 libraries and no 32-bit
     * ARM ones.
     */
    public static boolean isArm64Only(Context context, String pkg, String apkPath) {
        //result 1 - 32 ; 2 - 64 ; 3 - 32 & 64
        return checkArmTypeAtPath(context, pkg, apkPath) == 2; //仅为arm64
    }

    public static boolean isArm32Only(Context context, String pkg, String apkPath) {
        return checkArmTypeAtPath(context, pkg, apkPath) == 1;
    }


    /**
     * In a 32-bit process isArm64App already returns true, so the result equals isArm64App either
     * way; the second is64BitProcess call is served from the cache.
     */
    public static boolean checkAbiIsSuitable(Context context, String pkg) {
        Log.d("AbiUtil", "checkAbiIsSuitable: ");
        boolean arm64 = AbiUtil.isArm64App(context, pkg);
        boolean bitProcess = AbiUtil.is64BitProcess();  //是否是64位
        boolean result = true;
        if (bitProcess) {
            result = arm64;
        }
        LogUtil.debug("AbiUtil", "checkAbiIsSuitable: " + "pkg = " + pkg + " arm64 = " + arm64 + " result = " + result);
        return result;
    }


    /**
     * Value key for both caches. Equality and hash cover both fields and accept nulls, so a null
     * path forms a valid key distinct from an empty one.
     */
    public static class AbiKey {
        String pkg;
        String path;

        public AbiKey(String pkg, String path) {
            this.pkg = pkg;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AbiUtil.AbiKey other = (AbiUtil.AbiKey) o;
            return Objects.equals(pkg, other.pkg) &&
                    Objects.equals(path, other.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pkg, path);
        }
    }
}
