package com.galtenor.kxqp.util

import android.content.Context
import app.manager.PlatformBridge
import java.io.File

/**
 * The OBB side of a cloned game, as the main version's callers use it. A game whose expansion
 * files were saved by this app lives in its own folder under [getObbDir] (`<dir>/<package>/`):
 * the APK(s), its `*.obb` files and an `icon.png`. Paths in that folder are "OBB paths"; before a
 * clone starts, its OBB files are put into the clone's own `obb` folder.
 */
object ObbUtil {
    private const val ICON_NAME = "icon.png"

    @JvmStatic
    fun getObbDir(context: Context): File = File(context.filesDir, "obb")

    private fun packageDir(context: Context, packageName: String) = File(getObbDir(context), packageName)

    /** True for a path inside the OBB save folder. */
    @JvmStatic
    fun isObbPath(context: Context, path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return path.startsWith(getObbDir(context).absolutePath + "/")
    }

    /** True when the saved folder behind [path] holds at least one OBB file. */
    @JvmStatic
    fun hasObb(context: Context, path: String?): Boolean {
        if (!isObbPath(context, path)) return false
        val file = File(path!!)
        val dir = if (file.isDirectory) file else file.parentFile ?: return false
        return dir.listFiles { _, name -> name.endsWith(".obb") }?.isNotEmpty() == true
    }

    @JvmStatic
    fun hasObbFile(context: Context, apkPath: String?): Boolean = hasObb(context, apkPath)

    @JvmStatic
    fun getIconPath(context: Context, packageName: String): String =
        File(packageDir(context, packageName), ICON_NAME).absolutePath

    @JvmStatic
    fun getObbIconPath(context: Context, packageName: String): String = getIconPath(context, packageName)

    @JvmStatic
    fun hasObbIcon(context: Context, path: String?): Boolean {
        if (!isObbPath(context, path)) return false
        val file = File(path!!)
        val dir = if (file.isDirectory) file else file.parentFile ?: return false
        return File(dir, ICON_NAME).exists()
    }

    /** Saved games are supported when their APK is there; any other package is too. */
    @JvmStatic
    fun isSupportedPackage(context: Context, packageName: String): Boolean {
        val dir = packageDir(context, packageName)
        return !dir.exists() || FileCopyUtil.hasAppFiles(dir)
    }

    /**
     * Copies the saved OBB files of [packageName] into the clone's data folder (`<dataDir>/obb`)
     * of [userId], skipping the ones that are already there with the same size.
     */
    @JvmStatic
    fun prepareObb(context: Context, userId: Int, packageName: String) {
        val obbFiles = packageDir(context, packageName).listFiles { _, name -> name.endsWith(".obb") }
        if (obbFiles.isNullOrEmpty()) return
        val dataDir = PlatformBridge.getInstance().getPackageInfoSafe(userId, packageName, 0)
            ?.applicationInfo?.dataDir ?: return
        val target = File(dataDir, "obb")
        target.mkdirs()
        for (obb in obbFiles) {
            val dst = File(target, obb.name)
            if (!dst.exists() || dst.length() != obb.length()) {
                try {
                    obb.copyTo(dst, overwrite = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
