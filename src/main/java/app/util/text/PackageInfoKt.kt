/*
 * Reads the version code as a Long, using longVersionCode from API R onward.
 */
package app.util.text

import android.content.pm.PackageInfo
import android.os.Build

fun PackageInfo.getCompatVersionCode() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    longVersionCode
} else {
    @Suppress("DEPRECATION")
    versionCode.toLong()
}
