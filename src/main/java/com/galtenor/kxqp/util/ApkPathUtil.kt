/*
 * Works out where an installed app's APKs are copied to, copies them there, and sorts file paths
 * into kinds. A single-APK app maps to "<pkg>.jar" and an app with several APKs maps to a "<pkg>/"
 * directory. The root is this app's external "inner" files dir when the arm64 flag is set, and
 * otherwise the shared game_res jar dir. resolveApkPath decides whether a path can be kept or must
 * be re-copied through copyOrMoveApk. That method picks a source, builds the target, copies, marks
 * the APKs read-only and registers the result with AppLauncher. The path checks are plain
 * substring matches on "/game_res/3rd/jar/" and "/files/inner/".
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.text.TextUtils
import app.applist.AppLauncher
import app.manager.PlatformBridge
import paths.ExternalPathChecker
import java.io.File

object ApkPathUtil {

    /**
     * Builds the shared save path under external storage. For "com.a", false gives
     * ".../game_res/3rd/jar/com.a.jar" and true gives ".../game_res/3rd/jar/com.a/".
     * getNameFromPath and appendBaseApk rely on the ".jar" or trailing "/" suffix.
     */
    @JvmStatic
    fun getExternalJarPath(packageName: String, isMultiApk: Boolean): String = "${Environment.getExternalStorageDirectory()}/.dygameres.apps/game_res/3rd/jar/$packageName${if (isMultiApk) "/" else ".jar"}"

    /**
     * The trailing slash lets a package name be appended directly, and the resulting path contains
     * "/files/inner/", which isGameResOrInnerPath recognises.
     */
    private fun getInnerDir(context: Context): String = "${context.getExternalFilesDir("inner")}/"

    /**
     * An app counts as multi-APK when PackageUtil finds more than one .apk next to its installed
     * sourceDir. The arm64 flag passed on to buildSavePath comes from
     * ApkPathHelper.isPluginInstalled.
     */
    @JvmStatic
    fun getSavePath(context: Context, packageName: String): String = getSavePathForMode(context, packageName, PackageUtil.hasMultipleApks(context, packageName))

    private fun getSavePathForMode(context: Context, packageName: String, isMultiApk: Boolean): String = buildSavePath(context, packageName, isMultiApk, ApkPathHelper.isPluginInstalled(context, packageName))

    // arm64 apps go to the app's own "inner" files dir, others to the shared game_res jar dir
    private fun buildSavePath(context: Context, packageName: String, isMultiApk: Boolean, arm64: Boolean): String = if (isArm64(arm64)) "${getInnerDir(context)}$packageName${if (isMultiApk) "/" else ".jar"}"
            else getExternalJarPath(packageName, isMultiApk)

    /**
     * Reverses the save-path naming. "/x/com.a.jar" gives "com.a", and "/x/com.a/" also gives
     * "com.a" because File drops the trailing slash. An empty path, or any path with another
     * ending, gives "".
     */
    @JvmStatic
    fun getNameFromPath(path: String): String {
        if (!TextUtils.isEmpty(path)) {
            path.apply {
                return when {
                    endsWith(".jar") -> File(this).name.replace(".jar", "")
                    endsWith("/") -> File(this).name
                    else -> ""
                }
            }
        }
        return ""
    }

    /**
     * Turns a save path into a file that can be opened. "/x/com.a/" and "/x/com.a" both become
     * "/x/com.a/base.apk". A path ending in ".jar" or "base.apk" is returned unchanged, and null
     * gives "".
     */
    @JvmStatic
    fun appendBaseApk(apkPath: String?): String {
        apkPath?.let {
            return when {
                it.endsWith("base.apk") || it.endsWith(".jar") -> it
                it.endsWith("/") -> "${it}base.apk"
                else -> "$it/base.apk"
            }
        }
        return ""
    }
    @JvmStatic
    fun isUidGameRes(uid: Int, packageName: String?): Boolean {
        // Any exception from the uid lookup is printed and treated as no package, so the result is
        // then false.
        val appInfo = try {
            PlatformBridge.getInstance().getPackageInfoSafe(uid, packageName, PackageManager.GET_META_DATA)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return isGameResOrInnerPath(appInfo?.applicationInfo?.sourceDir)
    }
    @JvmStatic
    fun isGameResPath(context:Context, path: String?): Boolean {
        // Wider than isGameResOrInnerPath, because OBB paths and paths accepted by
        // ExternalPathChecker also count.
        return if (isGameResOrInnerPath(path)) {
            return true
        } else {
            ObbUtil.isObbPath(context,path) || ExternalPathChecker.isExternalPath(context,path)
        }
    }
    @JvmStatic
    fun isGameResOrInnerPath(path: String?): Boolean {
        // The substring match means any path containing either segment qualifies, wherever it sits
        // in the path.
        return path != null && (path.contains("/game_res/3rd/jar/") || path.contains("/files/inner/"))
    }
    private fun isInsideFilesDir(apkPath: String): Boolean {
        return apkPath.contains("/files/inner/")
    }
    private fun isInGameResJarDir(apkPath: String): Boolean {
        return apkPath.contains("/game_res/3rd/jar/")
    }
    /**
     * ORs the values from scanApkLibs, taken from either the single file or each .apk directly
     * inside the directory, and passes the combined value to isArm64Compatible. A missing path
     * leaves the value at 0.
     */
    private fun isArm64Apk(innerFile: File): Boolean {
        var libs = 0

        if (innerFile.exists()) {
            if (innerFile.isFile) {
                libs = ApkFileUtil.scanApkLibs(innerFile)
            } else if (innerFile.isDirectory) {
                innerFile.listFiles { file, name -> isApkFilterInner(file, name) }?.forEach { file ->
                    libs = libs or ApkFileUtil.scanApkLibs(file)
                }
            }
        }

        return ApkFileUtil.isArm64Compatible(libs)
    }
    private fun isApkFilterInner(file: File,name: String): Boolean {
        return name.endsWith(".apk")
    }
    private fun isArm64(arm64: Boolean): Boolean {
        return arm64
    }

    /**
     * Copies the installed APK file or directory to getSavePath and returns copyAppFile's result.
     * Unlike copyOrMoveApk, it neither sets the copy read-only nor registers it with AppLauncher.
     */
    @JvmStatic
    fun copyApp(context: Context, packageName: String): Boolean {
        val originPath = getInstalledApkPathOf(context,packageName)
        val savePath = getSavePath(context, packageName)
        "copyApp: packageName = $packageName originPath = $originPath savePath = $savePath"
        return FileCopyUtil.copyAppFile(originPath, savePath, true)
    }

    @JvmStatic
    fun resolveApkPath(context: Context, packageName: String, path: String): String {
        val file = File(path)
        // An empty path or a game_res path is always re-copied. An inner path is kept unless it
        // contains this app's package name and hasAppFiles finds nothing there. Any other path is
        // re-copied. For example, ".../<this pkg>/files/inner/com.a.jar" with files present is
        // returned as is.
        return when {
            TextUtils.isEmpty(path) || path.contains("/game_res/3rd/jar/") -> copyOrMoveApk(context, packageName, path)
            isInsideFilesDir(path) -> if (path.contains(context.packageName) && !FileCopyUtil.hasAppFiles(file)) copyOrMoveApk(context, packageName, path) else path
            else -> copyOrMoveApk(context, packageName, path)
        }
    }

    /**
     * Returns the new target path only when the copy and the AppLauncher registration both
     * succeed, and otherwise returns the original path.
     */
    private fun copyOrMoveApk(context: Context, packageName: String, path: String): String {
        val file = File(path)
        var multiApk = false
        val sourcePath = when {
            // An existing game_res copy with files is reused as the source, and its multi-APK
            // state is judged by the .apk files on disk rather than by the installed package.
            path.contains("/game_res/3rd/jar/") && FileCopyUtil.hasAppFiles(file) -> {
                multiApk = hasMultipleApksIn(file)
                path
            }
            else -> {
                multiApk = PackageUtil.hasMultipleApks(context, packageName)
                // Otherwise the installed APK is the source. For a multi-APK app this is its
                // directory with a trailing slash.
                getInstalledApkPath(context, packageName, multiApk)
            }
        }
        // The root is chosen by scanning the source APKs for arm64 libraries, not by the plugin
        // check that getSavePath uses.
        val targetPath = buildSavePath(context, packageName, multiApk, isArm64ApkPath(sourcePath))
        return when {
            // When the source path already equals the target, the method returns without copying
            // or registering.
            TextUtils.equals(path, targetPath) -> path
            FileCopyUtil.copyAppFile(sourcePath, targetPath, true) -> {
                // Marks the copy read-only before registering it, so the registered APKs are
                // already read-only.
                ApkPathUtil.setReadOnly(targetPath)
                if (AppLauncher.getInstance().addApp(context, 0, packageName, targetPath, true, true, true, false).also { "copyOrMoveAndRemake: ret = $it" }) targetPath else path
            }
            else -> path
        }
    }

    /**
     * The path argument only decides whether to act. The save path is rebuilt from the package
     * using ApkFileUtil.isArm64App, and that rebuilt path is what gets marked read-only.
     */
    fun markReadOnlyIfGameRes(context: Context, packageName: String, path: String) {
        if (ApkPathUtil.isGameResOrInnerPath(path)) {
            val multiApk = PackageUtil.hasMultipleApks(context, packageName)
            val savePath = buildSavePath(context, packageName, multiApk, ApkFileUtil.isArm64App(context, packageName))
            setReadOnly(savePath)
        }
    }

    private fun isArm64ApkPath(innerApkPath: String): Boolean {
        return isArm64Apk(File(innerApkPath))
    }

    /**
     * For a file, marks that file read-only. For a directory, marks only the .apk files directly
     * inside it and does not recurse. A missing path is left untouched.
     */
    fun setReadOnly(apkPath: String) {
        val file = File(apkPath)
        when {
            file.isFile -> file.setReadOnly()
            file.isDirectory -> file.listFiles { pathname, name -> isApkFilter(pathname, name) }?.forEach { it.setReadOnly() }
        }
    }

    private fun isApkFilter(pathname: File, name: String): Boolean {
        return name.endsWith(".apk")
    }

    fun isPackageOwnedApk(context: Context, apkPath: String): Boolean {
        // True for inner paths that contain this app's package name, or for game_res paths whose
        // APKs scan as arm64.
        return (isInsideFilesDir(apkPath) && apkPath.contains(context.packageName)) || (isInGameResJarDir(apkPath) && isArm64ApkPath(apkPath))
    }

    fun getInstalledApkPathOf(context: Context?, packageName: String?): String {
        // A null context throws at the !! here.
        return getInstalledApkPath(context!!,packageName,PackageUtil.hasMultipleApks(context, packageName))
    }

    private fun getInstalledApkPath(context: Context, packageName: String?, multiApk: Boolean): String {
        return PackageUtil.getApkSourcePath(context, packageName.orEmpty()).let {
            // For a multi-APK app, returns the parent directory with a trailing slash, so
            // "/data/app/com.a-1/base.apk" becomes "/data/app/com.a-1/". An empty source path
            // stays "".
            if (multiApk && !TextUtils.isEmpty(it)) File(it).parentFile?.let { file -> "${file.absolutePath}/" } ?: it else it
        }
    }

    /**
     * A file is judged by its parent directory and a directory by itself. The result is true when
     * more than one .apk sits directly inside, and false for a missing path.
     */
    fun hasMultipleApksIn(file: File): Boolean {
        var innerFile: File? = null
        var multiApk = false
        if (file.exists()) {
            innerFile = when {
                file.isFile -> file.parentFile
                file.isDirectory -> file
                else -> null
            }
            if (innerFile?.exists() == true) {
                val list = innerFile?.listFiles { pathname, name -> isApkFilterOuter(pathname, name) }?.toList()
                val listSize = list?.size ?: 0
                multiApk = listSize > 1
            }
        }
        return multiApk
    }

    private fun isApkFilterOuter(pathname: File, name: String): Boolean {
        return name.endsWith(".apk")
    }

}
