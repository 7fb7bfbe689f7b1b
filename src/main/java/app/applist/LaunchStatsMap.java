/*
 * Builds one analytics parameter map for an add attempt. The map holds the refer names, the
 * package's label, version and bitness, and the outcome, along with the time since the first add
 * and the readiness flag, all put in the constructor. The final fields keep the constructor
 * arguments, but the entries are not recomputed from them later.
 */
package app.applist;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.ApkFileUtil;
import com.galtenor.kxqp.util.MicroGUtil;
import com.galtenor.kxqp.util.PackageUtil;
import com.galtenor.kxqp.util.ReferCache;

import java.util.HashMap;

class LaunchStatsMap extends HashMap<String, Object> {

    final AppLauncher launcher;
    final int space;
    final Context context;
    final int zone;
    final String pkgName;
    final boolean isFirst;
    final boolean success;
    final int failReason;
    final long firstAddTime;

    LaunchStatsMap(final AppLauncher launcher, final int space, final Context context,
                   final int zone, final String pkgName, final boolean isFirst,
                   final boolean success, final int failReason, final long firstAddTime) {
        this.launcher = launcher;
        this.space = space;
        this.context = context;
        this.zone = zone;
        this.pkgName = pkgName;
        this.isFirst = isFirst;
        this.success = success;
        this.failReason = failReason;
        this.firstAddTime = firstAddTime;

        // "refer" comes from the space value, while "add_refer" is looked up by zone and package
        // and is added only when non-empty.
        put("refer", ReferCache.toReferName(space));
        String refer = ReferCache.getHelperInstance(context).getRefer(zone, pkgName);
        if (!TextUtils.isEmpty(refer)) {
            put("add_refer", refer);
        }
        put("is_first", isFirst ? "yes" : "no");
        put("zone", zone);
        put("package_name", pkgName);
        put("clone_name", PackageUtil.getAppLabel(context, pkgName));
        PackageUtil pkgUtil = PackageUtil.INSTANCE;
        put("cloned_vercode", pkgUtil.getVersionCode(context, pkgName));
        put("cloned_vername", pkgUtil.getVersionName(context, pkgName));
        // 判断应用位数
        put("cloned_binary", ApkFileUtil.hasArm64Lib(context, pkgName) ? "64" : "32");
        // "failed_reason" is present only for failed adds.
        if (!success) {
            put("failed_reason", failReason);
        }
        // The duration is in milliseconds from firstAddTime; a start of 1000 and a current time of
        // 4500 give 3500. A zero start time omits the key.
        if (firstAddTime != 0) {
            put("first_add_duration", System.currentTimeMillis() - firstAddTime);
        }
        // Readiness is checked for the zone, not the space.
        put("microg_is_ready", MicroGUtil.INSTANCE.isMicroGInstalled(context, zone) ? "yes" : "no");
    }
}
