package abtest

import android.content.pm.PackageInfo
import java.io.File

/**
 * What copying an APK handed to the installer provider gives: the package read from it, the
 * temporary folder holding the copy, and whether it came as several
 * split APKs.
 */
class AppListAdapter(val packageInfo: PackageInfo, val tmpDir: File, private val multiApk: Boolean) {
    fun isMultiApk(): Boolean = multiApk
}
