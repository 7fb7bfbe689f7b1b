package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Which installed apps the add page offers: the per-app tests of
 * [AppUtil.getRunTimeLocalApplicationInfoList] (no system default app, a launcher entry, not an
 * excluded package).
 */
object AppFilter {
    fun accept(context: Context, info: ApplicationInfo): Boolean =
        !(AppUtil.isDefaultAppPackage(context, info.packageName) && AppUtil.isSystemFlagSet(info.flags)) &&
            AppUtil.hasLaunchIntent(context, info.packageName) &&
            !AppUtil.isExcludedPackage(context, info.packageName)
}
