/*
 * Stores the set of locked apps in a private preferences file as one comma-separated string of
 * packageName_uid keys. isLocked splits that string and scans it. lock prepends a key that is not
 * already present, and unlock clears the matching entry and joins the rest again. lock and unlock
 * synchronize on the singleton, so their read-modify-write steps do not interleave within the
 * process. isLocked takes no lock.
 */
package com.app.main;

import app.manager.AppInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LockAppManager {
    private static LockAppManager instance;

    private LockAppManager() {

    }

    public static LockAppManager getInstance() {
        if (instance == null) {
            synchronized (LockAppManager.class) {
                if (instance == null) {
                    instance = new LockAppManager();
                }
            }
        }
        return instance;
    }

    public boolean isLocked(Context context, AppInfo info) {
        String savedPackages = getPrefs(context).getString(SP_LOCK_APP_PACKAGE, "");
        String thisKey = buildKey(info);
        boolean isLockNow = false;
        // A null key (empty package name) or an empty stored string means the app is not locked.
        if (!TextUtils.isEmpty(savedPackages) && null != thisKey) {
            String[] savedPackageList = savedPackages.split(",");
            if (null != savedPackageList && savedPackageList.length > 0) {
                for (String savedApp : savedPackageList) {
                    if (thisKey.equals(savedApp)) {
                        isLockNow = true;
                        break;
                    }
                }
            }
        }
        return isLockNow;
    }

    public synchronized void lock(Context context, AppInfo info) {
        String newAddedPackage = buildKey(info);
        if (null == newAddedPackage) {
            return;
        }

        // Duplicates are rejected, so each key appears at most once in the stored string.
        if (isLocked(context, info)) {
            return;
        }

        SharedPreferences sp = getPrefs(context);
        String savedPackages = sp.getString(SP_LOCK_APP_PACKAGE, "");
        if (TextUtils.isEmpty(savedPackages)) {
            sp.edit().putString(SP_LOCK_APP_PACKAGE, newAddedPackage).apply();
        } else {
            // The new key goes first. Example: stored "a_10" plus key "b_20" becomes "b_20,a_10".
            String finalValue  = newAddedPackage + "," + savedPackages;
            sp.edit().putString(SP_LOCK_APP_PACKAGE, finalValue).apply();
        }
    }

    public void unlock(Context context, AppInfo info) {
        synchronized (this) {
            String needUnlock = buildKey(info);
            if (needUnlock == null) {
                return;
            }
            SharedPreferences sp = getPrefs(context);
            String savedPackages = sp.getString(SP_LOCK_APP_PACKAGE, "");
            String[] savedPackageList = savedPackages.split(",");
            if (null == savedPackageList || savedPackageList.length == 0) {
                return;
            }
            for (int i = 0; i < savedPackageList.length; i++) {
                // Only the first match is cleared. Because lock stores no duplicates, that is the
                // only match.
                if (savedPackageList[i].equals(needUnlock)) {
                    savedPackageList[i] = "";
                    break;
                }
            }
            // Example: unlocking b_20 from "b_20,a_10" gives ["", "a_10"], which is joined as
            // "a_10," and then trimmed to "a_10".
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < savedPackageList.length; i++) {
                if (savedPackageList[i] != "") {
                    result.append(savedPackageList[i] + ",");
                }
            }

            String finalValue = result.toString();
            //删除最后面那个逗号
            if (finalValue.length() == 0) {
                finalValue = result.toString();
            }else{
                finalValue = result.substring(0, result.length() - 1);
            }
            sp.edit().putString(SP_LOCK_APP_PACKAGE, finalValue).apply();
        }
    }

    /**
     * Appending the uid lets the same package under different uids be locked separately. Example:
     * package "x.y" with uid 10 becomes "x.y_10".
     */
    public String buildKey(AppInfo info) {
        String pkgName = info.getAppPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        return pkgName + "_" + info.getUid();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SP_LOCK_TOGGLE, Context.MODE_PRIVATE);
    }

    private static final String SP_LOCK_TOGGLE = "lock_app";
    private static final String SP_LOCK_APP_PACKAGE = "lock_app_package";

}
