package base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.multiaccount.export.BuildConfig;

/**
 * Versions and channels of this app that requests and statistics carry. {@link app.version.VersionStore}
 * extends it.
 */
public class BaseVersionStore {

    /**
     * This app's version code, 0 when the package manager cannot tell.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    /**
     * The version name of an installed package, "" when it is not installed or has none.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getMainVersion(Context context) {
        return BuildConfig.mainVersion;
    }

    public static int getChannel(Context context) {
        return BuildConfig.mainChId;
    }

    public static int getSubChannel(Context context) {
        return BuildConfig.subChId;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
