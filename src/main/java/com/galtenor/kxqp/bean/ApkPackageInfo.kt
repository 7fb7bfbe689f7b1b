package com.galtenor.kxqp.bean

import android.content.pm.PackageInfo
import java.io.File

/**

 * <p>

 *   apk的 包信息
 * <p/>
 *
 */
class ApkPackageInfo(val packageInfo: PackageInfo, val tmpDir: File, val multiApk: Boolean)
