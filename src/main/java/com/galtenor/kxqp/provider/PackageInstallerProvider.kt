/*
 * Exposes a content provider whose call() entry point installs or removes packages inside the
 * virtual environment for a given virtual user id, and answers with a Bundle holding a code, a
 * package name and a message. An install copies the APK, or a folder of split APKs, from a file or
 * content Uri into a new temp folder under the external cache. It then reads the package info and
 * checks support. Next it compares version codes with what PlatformBridge already holds for that
 * uid. A first install or an upgrade moves the temp files into the package's target directory and
 * passes that path to AppLauncher; if an equal or newer version is installed, the copy is
 * discarded.
 */
package com.galtenor.kxqp.provider

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import icon.IconSaver
import abtest.AppListAdapter
import app.applist.AppLauncher
import app.applist.AppListManager
import app.applist.ShortcutHelper
import app.manager.AppInfo2
import app.manager.PlatformBridge
import app.util.text.getCompatVersionCode
import app.downloaded.AppListManager as DownloadedAppManager
import com.galtenor.app.util.WhatsAppConfig
import com.galtenor.kxqp.util.AppSavePathManager
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.ClonedAppManager
import com.galtenor.kxqp.util.FileCopyUtil
import com.galtenor.kxqp.util.ApkPathUtil
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.PackageSupportCache
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.SafeLogger
import com.galtenor.kxqp.util.StatisticCounter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class PackageInstallerProvider() : ContentProvider() {

    /**
     * The method names and Bundle keys are the contract with callers. ARG_PACKAGE_URI holds a Uri
     * parcelable for install but a plain package-name String for delete.
     */
    companion object {
        private const val TAG = "PackageInstallerProvider"

        private const val METHOD_INSTALL_PACKAGE = "method.pi.installpackage"

        private const val METHOD_DELETE_PACKAGE = "method.pi.deletepackage"

        private const val ARG_PACKAGE_URI = "extra.pi.arg.packageuri"

        /**
         * Both handlers read this with a default of -1 and reject any negative value.
         */
        private const val ARG_VUID = "extra.pi.arg.vuid"

        /**
         * Codes produced in this class: 1 for success; -1 for a delete failure or an already
         * installed package; -2 for bad arguments; -110 for an install failure or an unsupported
         * package or feature.
         */
        private const val RESULT_CODE = "extra.pi.result.code"

        private const val RESULT_PKGNAME = "extra.pi.result.packagename"

        private const val RESULT_MSG = "extra.pi.result.msg"

    }

    override fun onCreate(): Boolean {
        return false
    }

    /**
     * The query, insert, update, delete and getType overrides do nothing; all work goes through
     * call().
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    /**
     * The thread is logged because call() can run on the caller's own thread for in-process
     * callers and on a binder thread otherwise. The ObbUtil gate is checked before dispatch, so
     * when it is off both methods answer -110 "not support", even delete.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        Log.d(TAG, "call: method = $method mainThread = $isMainThread")
        val context = context!!
        if (!ObbUtil.isObbEnabled(context)) {
            return buildResultBundle(-110, null, "not support")
        }
        return when (method) {
            // Exceptions from the install path, such as copy or bridge failures, become -110 with
            // the exception text rather than escaping to the caller.
            METHOD_INSTALL_PACKAGE -> try {
                handleInstallPackage(extras)
            } catch (e: Exception) {
                val msg = "Exception ${e.toString()}"
                buildResultBundle(-110, null, msg)
            }
            METHOD_DELETE_PACKAGE -> try {
                handleDeletePackage(extras)
            } catch (e: Exception) {
                val msg = "Exception ${e.toString()}"
                buildResultBundle(-1, null, msg)
            }
            else -> {
                // Unknown method names fall through to the base ContentProvider.call, which
                // returns null.
                super.call(method, arg, extras)
            }
        }
    }

    /**
     * Removes a cloned app only when the bridge still reports it installed for uid and the
     * downloaded-app list has a matching entry. In every other valid-argument case it still
     * returns 1, so deleting an absent package reads as success to the caller.
     */
    private fun handleDeletePackage(extras: Bundle?): Bundle? {
        apply {
            extras ?: return null
            val context = context ?: return null
            val currentThread = Thread.currentThread().name
            val msg = String.format(
                "PackageInstallerProvider/handleInstallPackage:thread(%s)",
                currentThread
            )
            Log.d(TAG, msg)
            val packageName = extras.getString(ARG_PACKAGE_URI)
            Log.d(TAG, "handleDeletePackage: packageName = $packageName")
            val uid = extras.getInt(ARG_VUID, -1)
            // For example, a missing uid extra reads as -1 and gives -2 with "Invalid arg
            // -1:<pkg>".
            if (uid >= 0 && !TextUtils.isEmpty(packageName)) {
                // The !! cannot fail here, because TextUtils.isEmpty already rejected null.
                if (!ObbUtil.isSupportedPackage(context, packageName!!)) {
                    return buildResultBundle(-1, packageName, "not support")
                }
                Log.d(TAG, String.format("handleDeletePackage: pkg %s, uid %s", packageName, uid))
                val vmInstalled = PlatformBridge.getInstance()
                    .getApplicationInfo(uid, packageName, 0) != null
                if (vmInstalled) {
                    val realApp = DownloadedAppManager.getInstance(context).findApp(uid, packageName)
                    if (realApp != null) {
                        ClonedAppManager.removeClonedApp(context, realApp)
                        // The broadcast is sent only when an entry was actually removed.
                        AppSavePathManager.sendUpdateBroadcast(context, uid)
                    }
                }
                return buildResultBundle(1, packageName, "")
            }
            return buildResultBundle(
                -2,
                null,
                String.format("Invalid arg %s:%s", uid, packageName)
            )
        }
    }

    /**
     * Returns null when extras are absent. Otherwise it runs copy, support check, VM init and
     * installed-version lookup, then takes one of three branches by version code. After a
     * successful copy, each branch either moves the temp folder into place through
     * prepareInstallDir or deletes it.
     */
    private fun handleInstallPackage(extras: Bundle?): Bundle? {
        extras ?: return null
        val currentThread = Thread.currentThread().name
        val msg = String.format(
            "PackageInstallerProvider/handleInstallPackage:thread(%s)",
            currentThread
        )
        Log.d(TAG, msg)
        // Unlike delete, the key must hold a Uri here; a String under it reads as null and falls
        // through to -2.
        val packageUri: Uri? = extras.getParcelable(ARG_PACKAGE_URI)
        val uid = extras.getInt(ARG_VUID, -1)
        if (uid >= 0 && packageUri != null) {
            val msg = String.format("handleInstallPackage: uri %s, uid %s", packageUri, uid)
            SafeLogger.logTagMessage(TAG, msg)
            val context = context!!
            // A copy failure is reported with a null package name, because the APK has not been
            // parsed yet.
            val copyResult = try {
                copyApkFile(context, packageUri)
            } catch (e: Exception) {
                e.printStackTrace()
                return buildResultBundle(
                    -110, null,
                    String.format("Exception %s", e.toString())
                )
            }
            val info = copyResult.packageInfo
            val file = copyResult.tmpDir
            val packageName = info.packageName
            Log.d(TAG, "handleInstallPackage: packageName = $packageName")
            // The package is rejected either by the support rule or by the cached negative result,
            // and its temp copy is removed so nothing stays in the cache folder.
            if (!ObbUtil.isSupportedPackage(context, packageName) || PackageSupportCache.isCachedUnsupported(packageName)) {
                if (file.exists()) {
                    FileCopyUtil.deleteFile(file)
                }
                return buildResultBundle(-110, packageName, "not support")
            }
            val platform = PlatformBridge.getInstance()
            // The bridge is queried for installed info only after VM initialization has been
            // ensured.
            if (!InitHelper.isVmInited()) {
                InitHelper.vmInit(context)
            }
            // A null package, or one with no applicationInfo, counts as not installed for this
            // uid.
            val installedInfo = platform.getPackageInfoSafe(uid, info.packageName, PackageManager.GET_META_DATA)
            val listManager = AppListManager.getInstance()
            listManager.init(context)
            if (installedInfo == null || installedInfo.applicationInfo == null) {
                //首次安装
                val installPath = prepareInstallDir(context, packageName, copyResult, file)
                StatisticCounter.setLimit(7)
                StatisticCounter.setCurrentPackage(packageName)
                AnalyticsTracker.trackEvent(
                    context,
                    "add_app",
                    mapOf(
                        "package_name" to packageName,
                        "add_space" to uid,
                        "add_type" to 2
                    )
                )
                // The last flag is true here and false on the upgrade path; it is the only addApp
                // argument that differs between a fresh add and a replacement.
                val result = AppLauncher.getInstance()
                    .addApp(context, uid, packageName, installPath, true, true, true, true)
                ShortcutHelper.getInstance().addShareAppsDefault(context, uid, packageName)
                Log.d(TAG, "handleInstallPackage: install ret = $result")
                if (result) {
                    // Package info is re-read from the installed location, because
                    // prepareInstallDir has already deleted the temp folder.
                    val applicationInfo = PackageUtil.getApkPackageInfo(
                        context,
                        ApkPathUtil.appendBaseApk(installPath)
                    )?.applicationInfo
                    if (applicationInfo != null) {
                        IconSaver.saveIcon(
                            applicationInfo.loadIcon(context.packageManager),
                            File(ObbUtil.getIconPath(context, packageName))
                        )
                        listManager.addToAppListFile2(
                            AppInfo2.fromApplicationInfo(context, applicationInfo).toApkRecord(uid, installPath),
                            false
                        )
                    }
                }
                // The broadcast goes out whether or not addApp succeeded.
                AppSavePathManager.sendUpdateBroadcast(context, uid)
                // Since result is a Boolean, a failure message reads "Install result code: false".
                return buildResultBundle(
                    if (result) 1 else -110,
                    packageName,
                    if (result) "" else String.format("Install result code: %s", result)
                )
            } else if (installedInfo.getCompatVersionCode() >= info.getCompatVersionCode()) {
                //已安装相同或更高版本，不执行安装
                val installedPackageName = installedInfo.packageName
                // This branch runs when the installed code is equal or higher, e.g. 120 installed
                // against 118 or 120 incoming. The copy is dropped and -1 "Already installed" is
                // returned.
                Log.d(TAG, "Pkg $installedPackageName has been installed in user $uid")
                FileCopyUtil.deleteFile(file)
                return buildResultBundle(
                    -1, packageName,
                    "Already installed"
                )
            } else {
                //升级安装
                val installPath = prepareInstallDir(context, packageName, copyResult, file)
                // This branch runs when the installed code is lower, e.g. 118 installed and 120
                // incoming. The target directory is wiped and refilled before addApp replaces the
                // app.
                val result = AppLauncher.getInstance()
                    .addApp(context, uid, packageName, installPath, true, true, true, false)
                // The replacement notice and the icon refresh happen whatever addApp returned.
                WhatsAppConfig.onPackageReplaced(uid, packageName)
                IconSaver.saveIcon(
                    PackageUtil.getApkIcon(context, ApkPathUtil.appendBaseApk(installPath)),
                    File(ObbUtil.getIconPath(context, packageName))
                )
                val oldApp = DownloadedAppManager.getInstance(context).findApp(uid, packageName)
                // The save path is rewritten and broadcast only when the recorded path differs
                // from the new one, e.g. when a single base.apk path changes to a split-APK folder
                // path.
                if (oldApp != null && oldApp.path != installPath) {
                    val extraInfo = HashMap<String, String>()
                    extraInfo["savepath"] = installPath
                    listManager.editAppListDetail("", packageName, extraInfo, uid)
                    AppSavePathManager.broadcastSavePath(context, uid, packageName, installPath)
                }
                return buildResultBundle(
                    if (result) 1 else -110,
                    packageName,
                    if (result) "" else String.format("Install result code: %s", result)
                )
            }
        }
        // Covers a negative uid or a missing Uri; the message shows both, e.g. "Invalid arg
        // 0:null".
        return buildResultBundle(
            -2,
            null,
            String.format("Invalid arg %s:%s", uid, packageUri)
        )
    }

    /**
     * Clears the package's target directory from ObbUtil and fills it from the temp folder. It
     * returns the folder path with a trailing separator for a split set, or the full base.apk path
     * for a single APK. Callers record this string as the app's path.
     */
    private fun prepareInstallDir(
        context: Context,
        packageName: String,
        copyFileResult: AppListAdapter,
        tmpDir: File,
    ): String {
        var installPath: String
        val installDir = File(ObbUtil.getTargetDir(context, packageName))
        if (installDir.exists()) {
            FileCopyUtil.deleteFile(installDir)
        }
        installDir.mkdirs()
        if (copyFileResult.isMultiApk()) {
            installPath = installDir.absolutePath + File.separator
            val src = tmpDir.listFiles()
            src?.forEach {
                val targetFile = File(installDir, it.name)
                // renameTo moves each file rather than copying it; tmpDir is deleted afterwards,
                // along with anything still in it.
                it.renameTo(targetFile)
            }
        } else {
            val srcFile = File(tmpDir.absolutePath + File.separator + "base.apk")
            val targetFile = File(installDir.absolutePath + File.separator + "base.apk")
            installPath = targetFile.absolutePath
            srcFile.renameTo(targetFile)
        }
        if (tmpDir.exists()) {
            FileCopyUtil.deleteFile(tmpDir)
        }
        return installPath
    }

    /**
     * Copies the source into a new empty folder under ensureApkDir, then returns the parsed
     * package info, that folder and the multi-APK flag. For a file Uri, when hasMultipleApksIn
     * reports true for path/base.apk, every entry of the path is copied; otherwise the path itself
     * is copied to base.apk. A content Uri is always streamed into base.apk, so it always yields a
     * single-APK result.
     */
    private fun copyApkFile(context: Context, packageUri: Uri): AppListAdapter {
        val currentThread = Thread.currentThread().name
        val msg = String.format(
            "PackageInstallerProvider/tryCopyApkFile:thread(%s) packageUri(%s)",
            currentThread, packageUri
        )
        Log.d(TAG, msg)
        val tmpRoot = ensureApkDir(context)
        // On Android 11 (R) and later, a millisecond timestamp names the folder. Earlier versions
        // reserve a unique name with createTempFile, then replace that file with a directory of
        // the same name.
        val tmpDir: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val timeDir = System.currentTimeMillis().toString()
            File(tmpRoot, timeDir).apply {
                mkdir()
            }
        } else {
            val file = try {
                File.createTempFile("vmdl", ".tmp", tmpRoot)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } ?: throw Exception("tmpDir create fail")
            FileCopyUtil.deleteFile(file)
            file.mkdir()
            file
        }
        // The multi-APK branch reassigns this to the same path, so parsing always reads base.apk
        // inside tmpDir.
        var tmpCopyFile = File(
            tmpDir.absolutePath
                    + File.separator + "base.apk"
        )
        val targetPath = tmpDir.absolutePath
        Log.d(TAG, "PackageInstallerProvider/tryCopyApkFile:handleInstallPackage: $targetPath")
        var multiApks = false
        when(packageUri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                val apkSrc = packageUri.path ?: throw Exception("path is null")
                val fileSrc = File(apkSrc)
                if (!fileSrc.exists()) throw Exception("apk not exists")
                try {
                    multiApks = ApkPathUtil.hasMultipleApksIn(File(packageUri.path, "base.apk"))
                    Log.d(TAG, "tryCopyApkFile: multiApk = $multiApks")
                    if (multiApks) {
                        fileSrc.listFiles()?.forEach {
                            val copyFile = File(tmpDir, it.name)
                            it.copyTo(copyFile)
                        }
                        tmpCopyFile = File(tmpDir, "base.apk")
                    } else {
                        fileSrc.copyTo(tmpCopyFile)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // tmpDir is removed before the rethrow so no partial copy remains;
                    // handleInstallPackage then reports the exception as -110.
                    FileCopyUtil.deleteFile(tmpDir)
                    throw e
                }
            }

            ContentResolver.SCHEME_CONTENT -> {
                try {
                    // The descriptor is opened read-only and wrapped so that closing the stream
                    // also closes it; a null descriptor throws "stream is null".
                    val stream = context.contentResolver?.openFileDescriptor(packageUri, "r")
                        ?.let {
                            ParcelFileDescriptor.AutoCloseInputStream(it)
                        } ?: throw Exception("stream is null")
                    val bufferedOutputStream = BufferedOutputStream(
                        FileOutputStream(
                            tmpCopyFile
                        )
                    )
                    FileCopyUtil.copyStream(
                        stream,
                        bufferedOutputStream
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    FileCopyUtil.deleteFile(tmpDir)
                    throw e
                }
            }

            else -> {
                // For example, an http Uri ends here and reaches the caller as -110.
                throw Exception("invalid scheme")
            }
        }
        // An APK that cannot be parsed throws here, which the caller reports as -110.
        val packageInfo = PackageUtil.getApkPackageInfo(context, tmpCopyFile.absolutePath)
            ?: throw Exception("Unable to get packageInfo")
        return AppListAdapter(packageInfo, tmpDir, multiApks)
    }

    /**
     * Returns externalCacheDir/apk/. If a plain file holds that name, it is deleted and recreated
     * as a directory.
     */
    private fun ensureApkDir(context: Context): File {
        val dir = File(context.externalCacheDir.toString() + "/apk/")
        if (!dir.exists()) {
            dir.mkdirs()
        } else {
            if (dir.isFile) {
                dir.delete()
                dir.mkdirs()
            }
        }
        return dir
    }

    /**
     * result
     */
    private fun buildResultBundle(
        result: Int,
        packageName: String?,
        msg: String?,
    ): Bundle {
        // A null package name or message is stored as a null String, so callers must handle null
        // RESULT_PKGNAME, e.g. on -2 replies.
        val resultData = Bundle()
        resultData.putInt(RESULT_CODE, result)
        resultData.putString(RESULT_PKGNAME, packageName)
        resultData.putString(RESULT_MSG, msg)
        return resultData
    }

}
