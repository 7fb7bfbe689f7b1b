/*
 * Checks whether plugin packages copied into the virtual space have changed on the host, and
 * rebuilds their cached app when they have. The public entry points pass a package list from
 * PluginManager together with a space number, where ALL_SPACE means every space from 0 to
 * PlatSdk.getMaxUid. checkPkgUpdate walks each space folder under gameplugins, skips packages that
 * SpeedUtil marks as default speed and checks the ABI, and calls checkNeedReInstall, which
 * compares install paths through checkNeedReMake and calls makeAppCacheNew. The asynchronous
 * variant runs this on the IO pool and drops a request while a check is already running.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;
import com.virtual.platform.PluginManager;
import com.virtual.platform.core.VirtualSpaceManager;

import java.io.File;

public class CheckUpdateUtil {
    private static final String TAG = "CheckUpdateUtil";
    /**
     * Sentinel space value that makes checkPkgUpdate scan every space instead of one.
     */
    public static int ALL_SPACE = -1;
    private static CheckUpdateUtil mUtil;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PackageManager mPm;
    /**
     * Set while an asynchronous check runs; checkPkgUpdateAsyn reads it to ignore overlapping
     * requests.
     */
    private boolean mChecking;


    private CheckUpdateUtil() {

    }

    public static CheckUpdateUtil getInstance() {
        // Double-checked locking creates the single instance only once.
        if (mUtil == null) {
            synchronized (CheckUpdateUtil.class) {
                if (mUtil == null) {
                    mUtil = new CheckUpdateUtil();
                }
            }
        }
        return mUtil;
    }

    public void checkLoginSdkPkgUpdate(Context context, int space) {
        checkPkgUpdateAsyn(context, PluginManager.LOGIN_SDK_PKGS, space);
    }

    public void checkGoogleSdkPkgUpdate(Context context, int space) {
        checkPkgUpdateAsyn(context, PluginManager.GOOGLE_PKG_LIST, space);
    }

    public void checkLGSdkPkgUpdate(Context context, int space) {
        // Runs synchronously on the calling thread, unlike the other checks, so it blocks until
        // every package is checked.
        checkPkgUpdate(context, PluginManager.RESTORE_PKGS, space);
    }

    public void checkLGSdkPkgUpdateAsyn(Context context, int space) {
        checkPkgUpdateAsyn(context, PluginManager.RESTORE_PKGS, space);
    }

    public void checkPkgUpdateAsyn(Context context, String[] pkgs, int space) {
        Log.d(TAG, "checkPkgUpdateAsyn: ");
        // A call that arrives while a check is running is dropped, not queued, even when it names
        // other packages or another space.
        if (!mChecking) {
            mChecking = true;
            ThreadPool.io(() -> {
                checkPkgUpdate(context, pkgs, space);
                // The flag is cleared only after the check completes, so the next request can
                // start a new run.
                mChecking = false;
            });
        }
    }

    public void checkPkgUpdate(Context context, String[] pkgs, int space) {
        Log.d(TAG, "checkPkgUpdate: ");
        // Does nothing until the virtual engine is loaded, because the package data it compares
        // comes from that engine.
        if (PluginManager.isPtLoaded()) {
            PluginManager pluginManager = PluginManager.getIntance();
            pluginManager.setContext(context);
            String installDir = CommonUtil.getUserDataPath(context) + "/gameplugins/";
            int end = space;
            int start = space;
            // Example: with ALL_SPACE and a maximum uid of 2, spaces 0, 1 and 2 are checked, both
            // bounds inclusive; any other value checks only that one space.
            if (space == ALL_SPACE) {
                start = 0;
                end = PlatSdk.getMaxUid(context);
            }
            for (int i = start; i <= end; i++) {
                String spacePath = "";
                // Space 0 uses gameplugins/ itself, while space 3 uses gameplugins/3/.
                if (i > 0) {
                    spacePath = i + "/";
                }
                if (new File(installDir + spacePath).exists()) {
                    for (String pkg : pkgs) {
                        if (!SpeedUtil.useDefaultSpeed(context, pkg)) {
                            File file = new File(installDir + spacePath + pkg);
                            if (file.exists()) {
                                boolean checkArm = AbiUtil.checkAbiIsSuitable(context, pkg);
                                Log.d(TAG, "checkPkgUpdate: checkArm = " + checkArm);
                                // A package whose ABI is not suitable is rebuilt only when
                                // AssistantHelper.checkInstalled32 reports the 32-bit assistant
                                // installed; otherwise it is skipped.
                                if (!checkArm) {
                                    // 检测有没有32位助手
                                    boolean has32 = AssistantHelper.checkInstalled32(context);
                                    if (has32) {
                                        checkNeedReInstall(context, i, pluginManager, pkg);
                                    }
                                } else {
                                    checkNeedReInstall(context, i, pluginManager, pkg);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void checkNeedReInstall(Context context, int space, PluginManager pluginManager, String pkg) {
        boolean innerApp = InnerAppUtil.isInnerApp(space, pkg);
        // Packages that InnerAppUtil reports as inner apps for this space are never rebuilt here.
        if (!innerApp) {
            boolean reMake = checkNeedReMake(context, pkg, space);
            Log.d(TAG, "checkNeedreInstall: pkg =" + pkg + " reMake = " + reMake);
            if (reMake) {
                String apkPath = pluginManager.getInstalledApkPath(pkg);
                // The rebuild needs the installed APK on disk; an empty path or a missing file
                // skips it.
                if (!TextUtils.isEmpty(apkPath) && new File(apkPath).exists()) {
                    int ret = PlatSdk.getInstance().makeAppCacheNew(context, apkPath, false, space, false);
                    Log.d(TAG, "checkNeedreInstall: ret = " + ret);
                }
            }
        }
    }

    public boolean checkNeedReMake(Context context, String pkg, int space) {
        PackageInfo oldInfo = null;
        PackageInfo newInfo = null;
        try {
            VirtualSpaceManager virtualSpaceManager = VirtualSpaceManager.getInstance();
            // oldInfo is what the virtual space recorded, and newInfo below is the host's current
            // install; a failure on either side just leaves it null.
            oldInfo = virtualSpaceManager.getPackageInfo(space, pkg, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mPm == null) {
                mPm = context.getApplicationContext().getPackageManager();
            }
            newInfo = mPm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkNeedReMake: info = " + oldInfo + " newInfo = " + newInfo);

        // Result by case: absent in the space but present on the host gives true; present in both
        // gives true only when the APK sourceDir differs, as after a host update moves the file;
        // absent on the host gives false.
        if (oldInfo == null) {
            return newInfo != null;
        } else {
            if (newInfo != null) {
                return !TextUtils.equals(newInfo.applicationInfo.sourceDir,
                        oldInfo.applicationInfo.sourceDir);
            }
        }
        return false;
    }
}
