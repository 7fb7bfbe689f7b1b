/*
 * Wrappers over PackageManager lookups that branch on version. When
 * SdkVersionChecks.isAtLeastApi33() is true, each call wraps the Int flags in the matching Flags
 * object; otherwise it uses the deprecated Int overload.
 */
package app.util.text

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.galtenor.kxqp.util.SdkVersionChecks

/**
 * Throws NameNotFoundException when the package is not installed. flags.toLong() sign-extends, so
 * an Int with bit 31 set also sets the upper 32 bits.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
    return if (SdkVersionChecks.isAtLeastApi33()) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
}

/**
 * Returns an empty list when no activity matches the intent.
 */
fun PackageManager.queryIntentActivitiesCompat(intent: Intent, flags: Int): List<ResolveInfo> {
    return if (SdkVersionChecks.isAtLeastApi33()) {
        queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        queryIntentActivities(intent, flags)
    }
}

/**
 * Returns null when the archive at the path cannot be parsed.
 */
fun PackageManager.getPackageArchiveInfoCompat(archiveFilePath: String, flags: Int): PackageInfo? {
    return if (SdkVersionChecks.isAtLeastApi33()) {
        getPackageArchiveInfo(archiveFilePath, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageArchiveInfo(archiveFilePath, flags)
    }
}

/**
 * Widens the flags the same way as getPackageInfoCompat, and throws NameNotFoundException for an
 * unknown package.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo {
    return if (SdkVersionChecks.isAtLeastApi33()) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, flags)
    }
}

fun PackageManager.getInstalledApplicationsCompat(flags: Int): List<ApplicationInfo> {
    return if (SdkVersionChecks.isAtLeastApi33()) {
        getInstalledApplications(PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getInstalledApplications(flags)
    }
}
