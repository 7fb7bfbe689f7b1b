/*
 * Manages a platform runtime jar that is cached under /data/data/<package>/.platformcache and
 * wired into the app's class loader. loadPlatform either prepares the cache (CLIENT, COPY) or
 * loads the cached jar (SCORE and other values). Preparation compares versions kept in the
 * "platform" preferences with the build's versions, deletes stale jars, and extracts the bundled
 * asset through a temporary file. Update bits are stored as a decimal string under "update_info"
 * and cleared per mode. The app's ":lbcore" and ":lebian" processes are killed when their jar was
 * replaced or their bit was set.
 */
package com.ads.lifecycle;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.pay.util.HackUtil;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.UmengAgentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PlatformLoader {

    /**
     * Launch modes for loadPlatform: CLIENT and COPY only prepare the cache, while SCORE loads the
     * jar.
     */
    public static final int CLIENT = 0;
    public static final int SCORE = 1;
    public static final int COPY = 2;

    private static final String PLATFORM_CACHE = ".platformcache";
    private static final String VM_JAR = "lbvmrt.jar";
    private static final String VM_TMP = "lbvmrt.jar.tmp";
    private static final String SCORE_VM_JAR = "kxqpplatform2.jar";
    private static final String MAIN_JAR = "skall.jar";
    /**
     * lib_main is the native library folder for loads outside SCORE. lib_kxqpplatform is a folder
     * removed at most once, guarded by the preference named by LIB_KXQPPLATFORM_VALUE.
     */
    private static final String LIBMAIN = "lib_main";
    private static final String LIBKXQPPLATFORM = "lib_kxqpplatform";
    private static final String LIB_KXQPPLATFORM_VALUE = "lib_kxqpplatform_value";

    /**
     * 装载平台VM
     */
    public static boolean loadPlatform(Context context, int launch) {
        ClassLoader parentClassLoader = KxqpApplication.class.getClassLoader();
        boolean loadPlatform = false;
        // CLIENT and COPY return false here without loading anything. SCORE first clears its
        // update bit and falls through to the load, as does any unknown value.
        switch (launch) {
            case CLIENT:
            case COPY:
                preparePlatform(context);
                return false;
            case SCORE:
                clearUpdateFlag(context, SCORE);
                break;
            default:
                break;
        }
        // Fixed path, for example /data/data/com.example/.platformcache/lbvmrt.jar for package
        // com.example; preparePlatform writes to the same place.
        String vmJar = "/data/data/" + context.getPackageName() + File.separatorChar + PLATFORM_CACHE +
                File.separatorChar
                + VM_JAR;
        File file = new File(vmJar);
        if (file.exists()) {
            String basePath = file.getParent();
            String libPath;
            // SCORE loads native libraries from .platformcache/lib and any other mode reaching
            // here from .platformcache/lib_main; the folder is created if missing.
            if (launch == SCORE) {
                libPath = basePath + "/lib";
            } else {
                libPath = basePath + "/" + LIBMAIN;
            }

            File libPathFile = new File(libPath);
            if (!libPathFile.exists() || !libPathFile.isDirectory()) {
                libPathFile.mkdirs();
            }
            Object loaded = HackUtil.addJarToClassLoaderList(vmJar, basePath, libPath,
                    parentClassLoader, false, true);
            // Success is reported only when HackUtil returns a non-null object; a null result or
            // an absent jar leaves the method returning false.
            if (loaded != null) {
                loadPlatform = true;
            }
            switch (launch) {
                case CLIENT:
                case COPY:
                    final String kxqplatform = vmJar.replaceAll("skall" + ".jar", "main.dex");
                    File kxqqkxqplatform = new File(kxqplatform);
                    if (kxqqkxqplatform.exists()) {
                        kxqqkxqplatform.delete();
                    }
                    break;
                // After a SCORE load, any kxqpplatform2.dex in the same folder is removed; its
                // path is built by swapping the jar's file name.
                case SCORE:
                    final String kxqplatform2 = vmJar.replaceAll(VM_JAR, "kxqpplatform2.dex");
                    File kxqqkxqplatform2 = new File(kxqplatform2);
                    if (kxqqkxqplatform2.exists()) {
                        kxqqkxqplatform2.delete();
                    }
                    break;
                default:
                    break;
            }
        } else {
            Log.d("KXQPApplication", "load(" + vmJar + ") not exist!");
        }
        return loadPlatform;
    }

    /**
     * Brings the cache in line with this build. Stored versions default to -1, so on first run or
     * after a platform type change the build's versions (when 0 or more) count as newer, and the
     * cached jars are dropped and extracted again. Stored values must parse as integers, or
     * parseInt throws out of this method.
     */
    private static void preparePlatform(Context context) {
        String platformRoot = "/data/data/" + context.getPackageName() + File.separatorChar + PLATFORM_CACHE;
        if (!new File(platformRoot).exists()) {
            new File(platformRoot).mkdirs();
        }

        int ptype = GameUtilBuild.getPlatformType();
        String vmJar = platformRoot + File.separatorChar + VM_JAR;
        // Before API 11 the mode is 0 (private). Later it is MODE_MULTI_PROCESS, so the app's
        // other processes read fresh values of the same file.
        SharedPreferences sp =
                context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context
                        .MODE_MULTI_PROCESS);
        int diffPtype = sp.getInt("ptype", -1);
        // A stored type of 0 or below is not treated as a change here. Example: stored 2 with
        // build type 3 clears ptype and the three version keys, then the next block stores 3 and
        // writes the build's comp and main versions to files.
        if (diffPtype > 0 && ptype != diffPtype) {
            sp.edit().remove("ptype").commit();
            sp.edit().remove("version").commit();
            sp.edit().remove("main_version").commit();
            sp.edit().remove("share_version").commit();
        }

        if (diffPtype < 0 || ptype != diffPtype) {
            sp.edit().putInt("ptype", ptype).commit();
            GameUtilBuild.saveCompVersionToFile(context, String.valueOf(GameUtilBuild.getCompVersion(context)));
            GameUtilBuild.saveMainVersionToFile(context, String.valueOf(GameUtilBuild.getMainVersion(context)));
        }

        String v = sp.getString("version", String.valueOf(-1));
        String mv = sp.getString("main_version", String.valueOf(-1));
        String old_apk_version = sp.getString("old_apk_comp_version", String.valueOf(-1));
        // The current "version" value is copied to old_apk_comp_version whenever the stored one is
        // empty or negative.
        if (old_apk_version.length() == 0 || Integer.parseInt(old_apk_version) < 0) {
            sp.edit().putString("old_apk_comp_version", v).commit();
            old_apk_version = v;
        }
        // Example: stored version "-1" against a build comp version of 7 deletes lbvmrt.jar and
        // kxqpplatform2.jar, so the asset copy below runs again.
        if (Integer.parseInt(v) < GameUtilBuild.getCompVersion(context)) {
            File vmFile = new File(vmJar);
            if (vmFile.exists()) {
                vmFile.delete();
            }
            //如果是主进程，先桥换过vmjar之后，再触发LBCORE进程的重启
            String mainPkg = DialogUtils.getProcessName();
            // Only the main process kills the running ":lbcore" process; findLbcorePid returns -1
            // when none is found, and then nothing is killed.
            if (TextUtils.equals(mainPkg, context.getPackageName())) {
                int remotePid = findLbcorePid(context);
                Log.d("PlatLoader", "remote pid = " + remotePid);
                if (remotePid > 0) {
                    Process.killProcess(remotePid);
                    UmengAgentUtil.notifyKillProcess(context);
                }
            }
            File vmFile2 = new File(platformRoot + File.separatorChar + SCORE_VM_JAR);
            if (vmFile2.exists()) {
                vmFile2.delete();
            }
        }
        // skall.jar is deleted on its own main_version check, independent of the comp version.
        if (Integer.parseInt(mv) < GameUtilBuild.getMainVersion(context)) {
            File main_jar = new File(platformRoot + File.separatorChar + MAIN_JAR);
            if (main_jar.exists()) {
                main_jar.delete();
            }
        }

        boolean vmJarFound = false;
        AssetManager manager = context.getAssets();
        InputStream vmIS = null;
        // Opening the asset only tests whether lbvmrt.jar is bundled; an IOException leaves
        // vmJarFound false and skips extraction.
        try {
            vmIS = manager.open(VM_JAR);
            vmJarFound = true;
            if (vmIS != null) {
                vmIS.close();
            }
        } catch (IOException e) {
        }

        // Extraction depends only on the jar being absent, not on the stored version, so a jar
        // missing after a failed rename is copied again on the next call.
        if (vmJarFound && !new File(vmJar).exists()) {
            FileOutputStream fos = null;
            try {
                // The copy goes to a temporary file that is renamed at the end, so loadPlatform,
                // which only checks existence, never finds a half-written lbvmrt.jar. A leftover
                // temporary file from an earlier attempt is removed first.
                File vmTmp = new File(platformRoot + File.separatorChar + VM_TMP);
                if (vmTmp.exists()) {
                    vmTmp.delete();
                }
                fos = new FileOutputStream(vmTmp);

                vmIS = manager.open(VM_JAR);
                // Copies in 1024-byte chunks until read reports the end of the stream.
                byte[] buf = new byte[1024];
                int size = vmIS.read(buf);
                while (size > 0) {
                    fos.write(buf, 0, size);
                    size = vmIS.read(buf);
                }
                fos.flush();
                vmIS.close();
                fos.close();
                // Sets mode 755 on the temporary file; exec only starts the command and does not
                // wait for it to finish.
                String cmd = "chmod 755 " + vmTmp;
                Runtime.getRuntime().exec(cmd);
                // The version keys are committed before the rename. If the rename fails, the
                // stored version already matches the build, yet the absent jar still triggers a
                // new copy next time.
                SharedPreferences.Editor editor = sp.edit();
                int loadv = GameUtilBuild.getCompVersion(context);
                editor.putString("version", String.valueOf(loadv));
                // old_apk_comp_version only moves up, for example from 5 to 7 when the extracted
                // version is 7.
                if (old_apk_version.length() > 0 && Integer.parseInt(old_apk_version) < loadv) {
                    editor.putString("old_apk_comp_version", String.valueOf(loadv));
                }
                editor.putString("version", String.valueOf(GameUtilBuild.getCompVersion(context)));
                editor.commit();
                if (vmTmp.renameTo(new File(vmJar))) {
                    // In the main process the lib_kxqpplatform folder is removed once. The flag
                    // becomes 1 only if the folder existed and deletion did not throw, so later
                    // extractions skip it.
                    if (TextUtils.equals(context.getPackageName(), DialogUtils.getProcessName())) {
                        int value = sp.getInt(LIB_KXQPPLATFORM_VALUE, 0);
                        Log.d("PlatLoader", "extractSDK: value = " + value);
                        if (value == 0) {
                            File libKxqpPlatform = new File(platformRoot + File.separatorChar + LIBKXQPPLATFORM);
                            Log.d("PlatLoader", "delete lib " + libKxqpPlatform.exists());
                            if (libKxqpPlatform.exists()) {
                                try {
                                    CommonDataUtil.deleteFile(libKxqpPlatform);
                                    //标志位置1
                                    sp.edit().putInt(LIB_KXQPPLATFORM_VALUE, 1).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // A failed rename reaches the generic handler below, which only logs it. The
                    // temporary file stays and is removed at the start of the next copy.
                    throw new Exception("vmJar rename failed");
                }
            } catch (IOException io) {
                io.printStackTrace();
                // On I/O errors the partial temporary file is deleted.
                new File(platformRoot + File.separatorChar + VM_TMP).delete();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here, ignoring errors, so an exception in the middle of
                // the copy still releases them.
                try {
                    if (vmIS != null) {
                        vmIS.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        // Runs on every preparation, whether or not a jar was extracted.
        stopLebianProcess(context);
    }

    /**
     * Acts only when bit 0 of "update_info" is set. It clears that bit and commits first, then
     * kills each running process named exactly "<package>:lebian". Example: "5" (bits 0 and 2) is
     * stored back as "4".
     */
    private static void stopLebianProcess(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context
                        .MODE_MULTI_PROCESS);
        int status = Integer.parseInt(sp.getString("update_info", "0"));
        if ((status & (1 << 0)) != 0) {
            SharedPreferences.Editor editor = sp.edit();
            status &= ~(1 << 0);
            editor.putString("update_info", String.valueOf(status));
            editor.commit();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            for (RunningAppProcessInfo proc : procList) {
                if (proc.processName.equals(context.getPackageName() + ":lebian")) {
                    Process.killProcess(proc.pid);
                    UmengAgentUtil.notifyKillProcess(context);
                }
            }
        }
    }

    /**
     * Clears one bit of "update_info" per mode: bit 1 for CLIENT, bit 2 for SCORE, bit 0 for COPY.
     * In this class only loadPlatform calls it, always with SCORE.
     */
    private static void clearUpdateFlag(Context context, int launch) {
        switch (launch) {
            case CLIENT: {
                SharedPreferences sp =
                        context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context
                                .MODE_MULTI_PROCESS);
                int status = Integer.parseInt(sp.getString("update_info", "0"));
                if ((status & (1 << 1)) != 0) {
                    SharedPreferences.Editor editor = sp.edit();
                    status &= ~(1 << 1);
                    editor.putString("update_info", String.valueOf(status));
                    editor.commit();
                }
            }
            break;
            case SCORE: {
                SharedPreferences sp =
                        context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context
                                .MODE_MULTI_PROCESS);
                int status = Integer.parseInt(sp.getString("update_info", "0"));
                if ((status & (1 << 2)) != 0) {
                    // The SCORE bit is cleared only by a process whose name ends in ":lbcore";
                    // other processes leave it set.
                    if (DialogUtils.getProcessName().endsWith(":lbcore")) {
                        SharedPreferences.Editor editor = sp.edit();
                        status &= ~(1 << 2);
                        editor.putString("update_info", String.valueOf(status));
                        editor.commit();
                    }
                }

            }
            break;
            case COPY: {
                SharedPreferences sp =
                        context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : Context
                                .MODE_MULTI_PROCESS);
                int status = Integer.parseInt(sp.getString("update_info", "0"));
                if ((status & (1 << 0)) != 0) {
                    SharedPreferences.Editor editor = sp.edit();
                    status &= ~(1 << 0);
                    editor.putString("update_info", String.valueOf(status));
                    editor.commit();
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns the pid of the first running process whose name ends with "<package>:lbcore", or -1
     * when the list is null or has no match.
     */
    private static int findLbcorePid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).processName.endsWith(context.getPackageName() + ":lbcore")) {
                    return apps.get(i).pid;
                }
            }
        }
        return -1;
    }
}
