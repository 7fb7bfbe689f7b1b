package app.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;

import com.galtenor.kxqp.util.PackageUtil;

import base.BaseVersionStore;

/**
 * Version Store
 */
public class VersionStore extends BaseVersionStore {

    private static int cachedCompVersion; // Cache for current comp version

    /**
     * Get comp version from the application meta-data
     * @param ctx Context
     * @return comp version
     */
    public static int getCompVersion(Context ctx) {
        // Stays 0 when the package info or meta-data is missing, when the key is absent, or when
        // any exception is thrown.
        int compVersion = 0;
        try {
            ApplicationInfo info = PackageUtil.getApplicationInfo(ctx, ctx.getPackageName());
            if (info != null) {
                BaseBundle metaData = info.metaData;
                if (metaData != null) {
                    compVersion = metaData.getInt("CompVersion");
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("getCompVersion e:").append(e);
        }
        return compVersion;
    }

    /**
     * Get current used comp version (with caching logic)
     * @param ctx Context
     * @return comp version
     */
    public static int getCurrentCompVersion(Context ctx) {
        // 0 means "not loaded", so a stored value of 0 is read again on every call, while -1 is
        // cached once read.
        if (cachedCompVersion == 0) {
            // Once cached, values written by other processes are not seen until this process sets
            // the version itself.
            SharedPreferences sp = ctx.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
            // Try to get the stored comp version first
            int version = sp.getInt("current_use_comp_version", -1);
            if (version == -1) {
                // If none, fall back to the stored version string
                try {
                    // Used only when the int key is absent. A missing string parses to -1; a
                    // non-numeric one leaves version at -1.
                    version = Integer.parseInt(sp.getString("current_version", "-1"));
                } catch (NumberFormatException e) {
                }
            }
            cachedCompVersion = version;
        }
        return cachedCompVersion;
    }

    /**
     * Get patch comp version
     * @param ctx Context
     * @return patch version
     */
    public static int getPatchCompVersion(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        // 0 when no patch version was ever stored.
        return sp.getInt("patch_comp_version", 0);
    }

    /**
     * Get target sdk version
     * @param ctx Context
     * @return target sdk version
     */
    public static int getTargetSdkVersion(Context ctx) {
        if (ctx == null) return 0;
        return ctx.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Set current comp version (with cache update)
     * @param ctx Context
     * @param compVersion Version to set
     */
    public static void setCurrentCompVersion(Context ctx, int compVersion) {
        SharedPreferences sp = ctx.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the value is stored before the cache changes.
        sp.edit().putInt("current_use_comp_version", compVersion).commit();
        cachedCompVersion = compVersion;
    }

    /**
     * Set patch comp version
     * @param ctx Context
     * @param compVersion Version to set
     */
    public static void setPatchCompVersion(Context ctx, int compVersion) {
        SharedPreferences sp = ctx.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS);
        sp.edit().putInt("patch_comp_version", compVersion).commit();
    }
}
