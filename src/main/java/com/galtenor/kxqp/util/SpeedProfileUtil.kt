/*
 * Keeps prepared copies of selected APKs in two numbered directories under the user data path, and
 * asks PlatSdk to build and install them for uids inside the virtual space. It also keeps the GMS
 * packages in each virtual uid in step with the host copies, and can delete the whole save
 * directory once. State shared between calls lives in atomic flags, which stop the same background
 * job from being queued twice, and in the "app_info" preferences "using_dir_<pkg>" and
 * "make_dex_uid_<pkg>". checkSpeedProfile runs mode C on the caller's thread first, then queues
 * mode B and the GMS check on the serial pool. So a copy that mode B prepares is installed by mode
 * C only on a later call.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.constant.PkgConstants
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.ui.InitialData
import com.plugin.lib.util.AppLaunchInfo
import com.plugin.lib.util.VirtualSpaceManager
import com.galtenor.kxqp.provider.AppContextHolder
import app.manager.ToastHelper
import app.prefs.SpManager
import com.plugin.lib.AppListFileManager
import app.util.text.getCompatVersionCode
import java.io.File
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

object SpeedProfileUtil {
    private const val TAG = "SpeedProfileUtil"
    /**
     * Set while a checkInnerMakeOrUpdate job is queued or running, so at most one such job exists
     * at a time; the job clears it when it ends.
     */
    private val mMakeFlag = AtomicBoolean(false)
    /**
     * Flags for each uid, created lazily; an entry, once added, is kept for later calls.
     */
    private val mGmsInstallFlagMap = HashMap<Int, AtomicBoolean>()
    private val mGmsUpdateFlagMap = HashMap<Int, AtomicBoolean>()

    /**
     * These numbers become the directory suffix in the save path, for example "com.x-1" and
     * "com.x-2".
     */
    private const val DIR_NUM_1 = 1
    private const val DIR_NUM_2 = 2

    // Alternates between the two save directories so one copy stays in use while the other is rebuilt
    private fun getUsableDir(dir: Int): Int {
        return when (dir) {
            DIR_NUM_1 -> DIR_NUM_2
            else -> DIR_NUM_1
        }
    }

    /**
     * Returns the same AtomicBoolean for repeated calls with one uid, so compareAndSet calls made
     * across separate invocations act on shared state.
     */
    @Synchronized
    private fun getInstallFlag(uid: Int): AtomicBoolean {
        synchronized(mGmsInstallFlagMap) {
            var aBool: AtomicBoolean? = mGmsInstallFlagMap[uid]
            if (aBool == null) {
                aBool = AtomicBoolean(false)
                mGmsInstallFlagMap[uid] = aBool
            }
            return aBool
        }
    }

    /**
     * Same lazy lookup as getInstallFlag, backed by the update map; checkGMSSdkStatus uses it to
     * keep one pending check for each uid.
     */
    @Synchronized
    private fun getUpdateFlag(uid: Int): AtomicBoolean {
        synchronized(mGmsUpdateFlagMap) {
            var aBool: AtomicBoolean? = mGmsUpdateFlagMap[uid]
            if (aBool == null) {
                aBool = AtomicBoolean(false)
                mGmsUpdateFlagMap[uid] = aBool
            }
            return aBool
        }
    }

    /**
     * Computed from the first context passed in and reused for every later call.
     */
    private var mCacheDir: String? = null

    /**
     * Result ends with a slash, so callers append "<pkg>-<dir>" directly.
     */
    fun getApkSavePath(context: Context): String {
        if (mCacheDir == null) {
            mCacheDir = CommonUtil.getUserDataPath(context) + "/files/spApp/"
        }
        return mCacheDir!!
    }

    /**
     * Returns false for null or empty paths; otherwise it is a substring test, so a path under
     * either numbered directory matches.
     */
    fun isApkSavePath(context: Context, apkpath: String?): Boolean {
        return !TextUtils.isEmpty(apkpath) && apkpath!!.contains(getApkSavePath(context))
    }

    /**
     * Example: pkg "com.x", dir 2, single APK gives ".../spApp/com.x-2/base.apk"; a multi-APK
     * package gives ".../spApp/com.x-2/". The isMulti default is evaluated at each call from the
     * host-installed package.
     */
    private fun getApkSavePath(
        context: Context,
        pkg: String,
        dir: Int = 1,
        isMulti: Boolean = AppUtil.isMultiApk(context, pkg)
    ):
            String {
        return "${getApkSavePath(context)}$pkg-$dir${if (isMulti) "/" else "/base.apk"}"
    }

    /**
     * Does nothing below Android Q or when checkIsGmsDB1 is false.
     */
    fun checkSpeedProfile(context: Context, uid: Int) {
        LogUtil.d(TAG, "checkSpeedProfile: ")
        if (!BuildCompat.isAtLeastQ()) {
            return
        }
        if (!AppContextHolder.checkIsGmsDB1(context)) {
            return
        }
        checkInnerNormalMake(context, uid)
        checkInnerMakeOrUpdate(context, uid)
        checkGMSSdkStatus(context, uid)
        LogUtil.d(TAG, "checkSpeedProfile: end")
    }

    /**
     * Runs mode C only while LaunchWindowAnimation reports launch status; otherwise nothing is
     * installed on this pass.
     */
    private fun checkInnerNormalMake(context: Context, uid: Int) {
        val animation: LaunchWindowAnimation = LaunchWindowAnimation.getInstance()
        if (!animation.isLaunchStatus) {
            LogUtil.d(TAG, "checkNormalMake: anim return")
            return
        }
        for (packageName in PkgConstants.SPEED_PROFILE_MODE_PKG_LIST) {
            makeWithSpeedProfileModeC(context, uid, packageName)
        }
    }

    /**
     * A uid of -1 means every uid from 0 to getMaxUid inclusive; each uid gets its own task on the
     * serial pool.
     */
    @JvmOverloads
    fun checkGMSSdkStatus(context: Context, uid: Int = -1) {
        LogUtil.d(TAG, "checkGMSSdkStatus: ")
        if (!BuildCompat.isAtLeastQ()) {
            return
        }
        if (!AppContextHolder.checkIsGmsDB1(context)) {
            return
        }
        // A single-element range, so the loop below handles one uid or all of them in the same
        // way.
        val uids = if (uid != -1) {
            uid..uid
        } else {
            0..PlatSdk.getMaxUid(context)
        }
        for (iUid in uids) {
            val updateFlag = getUpdateFlag(iUid)
            // If a check is already running for this uid, it is skipped here, so uids after it
            // are still queued in this call.
            if (!updateFlag.compareAndSet(false, true)) {
                LogUtil.d(TAG, "checkGMSSdkStatus: return uid = $iUid")
                continue
            }
            ThreadPool.serialApp {
                try {
                    for (packageName in PkgConstants.GMS_PKGS) {
                        // If the host has the package, the virtual copy is compared with it; if
                        // the host lacks it, any copy in this uid is uninstalled.
                        val localPackageInfo = AppUtil.getPackageInfo(context, packageName)
                        if (localPackageInfo != null) {
                            val installPackageInfo = VirtualSpaceManager.getInstance()
                                .getPackageInfo(iUid, packageName, 0)
                            LogUtil.d(TAG) {
                                "checkGMSSdkStatus: uid = $iUid packageName = $packageName localPackageInfoV= ${localPackageInfo.getCompatVersionCode()} installPackageInfoV = ${installPackageInfo?.getCompatVersionCode()}"
                            }
                            // Skips when the virtual copy comes from the save directory, or when
                            // it shares the host's sourceDir and the host version is not newer.
                            // Example: same sourceDir, host 100, virtual 100 skips; host 101
                            // rebuilds from the host APK. A null installPackageInfo always falls
                            // through to make.
                            if (installPackageInfo != null) {
                                if (installPackageInfo.applicationInfo.sourceDir.contains(
                                        getApkSavePath(
                                            context
                                        )
                                    ) ||
                                    (installPackageInfo.applicationInfo.sourceDir == localPackageInfo.applicationInfo.sourceDir
                                            && localPackageInfo.getCompatVersionCode() <= installPackageInfo.getCompatVersionCode())
                                ) {
                                    continue
                                }
                            }
                            // make=false is passed through as standby=false.
                            make(
                                context, iUid, packageName,
                                AppUtil.getInstalledApkPath(context, packageName),
                                make = false,
                                installInBackgroup = false
                            )
                        } else {
                            if (VirtualSpaceManager.getInstance()
                                    .getPackageInfo(iUid, packageName, 0) != null
                            )
                                PlatSdk.getInstance().uninstallApp(context, packageName, 0, iUid)
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.d(TAG, "checkGMSSdkStatus: error uid = $iUid e = $e")
                }
                // Runs after the catch, so a failed check still frees this uid for the next call.
                updateFlag.set(false)
                LogUtil.d(TAG, "checkGMSSdkStatus: thread end uid = $iUid")
            }
        }
        LogUtil.d(TAG, "checkGMSSdkStatus: end")
    }

    private fun checkInnerMakeOrUpdate(context: Context, uid: Int) {
        LogUtil.d(TAG, "checkInnerMakeOrUpdate: ")
        // A second call while the job is pending returns here without queuing anything.
        if (!mMakeFlag.compareAndSet(false, true)) {
            LogUtil.d(TAG, "checkInnerMakeOrUpdate: return")
            return
        }
        ThreadPool.serialApp {
            try {
                for (packageName in PkgConstants.SPEED_PROFILE_MODE_PKG_LIST) {
                    // Only arm64 packages that the host has installed are handled.
                    if (!AbiUtil.isArm64(context, packageName)) {
                        continue
                    }
                    val localPackageInfo: PackageInfo = AppUtil.getPackageInfo(context, packageName)
                        ?: continue
                    makeWithSpeedProfileModeB(context, uid, packageName, localPackageInfo)
                }
            } catch (e: Exception) {
                LogUtil.d(TAG, "checkInnerMakeOrUpdate: error e = $e")
            }
            mMakeFlag.set(false)
            LogUtil.d(TAG, "checkInnerMakeOrUpdate: thread end")
        }
        LogUtil.d(TAG, "checkInnerMakeOrUpdate: end")
    }

    /**
     * Mode B reads which directory is in use and parses the APK there. If that APK is missing, or
     * older than the host version, it fills the other directory from the origin APK when that
     * directory's copy is absent, unparseable or older. It then builds from that directory with
     * standby and background install. On success it records the new directory and the uid.
     */
    private fun makeWithSpeedProfileModeB(
        context: Context, uid: Int, packageName: String,
        localPackageInfo: PackageInfo
    ): Boolean {
        LogUtil.d(TAG) {
            "makeWithSpeedProfileModeB: uid = $uid packageName = $packageName " +
                    "localApkPath = ${localPackageInfo.applicationInfo.sourceDir}"
        }
        // Default 0 leads to a "pkg-0" path, and getUsableDir(0) returns 1, so a first run
        // prepares directory 1.
        val index = SpManager.getSpInt(
            context, "app_info", "using_dir_$packageName", 0
        )
        val rawPath = InnerAppUtil.getRalApkPath(getApkSavePath(context, packageName, index))
        val usingPackageInfo = if (File(rawPath).exists())
            AppUtil.getPackageInfoWithApkPath(context, rawPath) else null
        LogUtil.d(TAG) {
            "makeWithSpeedProfileModeB: localPackageInfoV = ${localPackageInfo.getCompatVersionCode()} " +
                    "usingPackageInfoV = ${usingPackageInfo?.getCompatVersionCode()}"
        }
        if (usingPackageInfo == null
            || localPackageInfo.getCompatVersionCode() > usingPackageInfo.getCompatVersionCode()) {
            val usableIndex = getUsableDir(index)
            val usablePath = getApkSavePath(context, packageName, usableIndex)
            val usalePathRaw = InnerAppUtil.getRalApkPath(usablePath)
            var usablePackageInfo: PackageInfo? = null
            // The decision to copy and the copy itself both happen inside this block.
            synchronized(usalePathRaw) {
                LogUtil.d(TAG) { "makeWithSpeedProfileModeB: synchronized start obj = $usalePathRaw" }
                if (File(usalePathRaw).exists()) {
                    usablePackageInfo = AppUtil.getPackageInfoWithApkPath(context, usalePathRaw)
                    LogUtil.d(TAG) {
                        "makeWithSpeedProfileModeB: localPackageInfoV= ${localPackageInfo.getCompatVersionCode()} " +
                              "usablePackageInfoV = ${usablePackageInfo?.getCompatVersionCode()}"
                    }
                    if (usablePackageInfo != null) {
                        if (localPackageInfo.getCompatVersionCode() > usablePackageInfo!!.getCompatVersionCode()) {
                            val originApk: String = InnerAppUtil.getOriginApkSavePath(context, packageName)
                            FileCopyUtil.copyAppFile(originApk, usablePath, true)
                        }
                    } else {
                        val originApk: String = InnerAppUtil.getOriginApkSavePath(context, packageName)
                        FileCopyUtil.copyAppFile(originApk, usablePath, true)
                    }
                } else {
                    val originApk: String = InnerAppUtil.getOriginApkSavePath(context, packageName)
                    FileCopyUtil.copyAppFile(originApk, usablePath, true)
                }
                LogUtil.d(TAG) { "makeWithSpeedProfileModeB: synchronized end obj = $usalePathRaw" }
            }
            // When the copy was made in the block above, usablePackageInfo is still null, so the
            // new file is parsed here.
            if (usablePackageInfo == null && File(usalePathRaw).exists()) {
                usablePackageInfo = AppUtil.getPackageInfoWithApkPath(context, usalePathRaw)
            }
            // If nothing parseable exists after the copy step, the method returns false and leaves
            // the preferences unchanged.
            if (usablePackageInfo != null) {
                val make = make(context, uid, packageName, usablePath, make = true, true)
                if (make) {
                    SpManager.putSpInt(
                        context, "app_info", "using_dir_$packageName", usableIndex
                    )
                    SpManager.putSpInt(
                        context, "app_info", "make_dex_uid_$packageName", uid
                    )
                }
                return make
            }

        }
        return false
    }

    /**
     * Mode C installs a copy that mode B already built. It returns false when no uid was ever
     * recorded (-1), when the virtual install already comes from the directory in use, or when
     * that APK file is missing. Otherwise it shows a toast, builds in the foreground and, on
     * success, updates the stored save path.
     */
    @Synchronized
    private fun makeWithSpeedProfileModeC(context: Context, uid: Int, packageName: String): Boolean {
        LogUtil.d(TAG, "makeWithSpeedProfileModeC: uid = $uid packageName = $packageName")
        val makeFlag = SpManager.getSpInt(
            context, "app_info", "make_dex_uid_$packageName", -1
        )
        if (makeFlag == -1) {
            return false
        }
        val installPackageInfo = VirtualSpaceManager.getInstance().getPackageInfo(uid, packageName, 0)
        // The default here is DIR_NUM_1, while mode B reads the same key with default 0.
        val index = SpManager.getSpInt(
            context, "app_info", "using_dir_$packageName", DIR_NUM_1
        )
        val mainPath = getApkSavePath(context, packageName, index)
        LogUtil.d(TAG) { "makeWithSpeedProfileModeC: uid = $uid packageName = $packageName " +
                "installApkPath = ${installPackageInfo?.applicationInfo?.sourceDir} mainPath = $mainPath" }
        // A substring match, so any file under the in-use directory counts as already installed.
        if (installPackageInfo != null && installPackageInfo.applicationInfo.sourceDir.contains(mainPath)) {
            return false
        }
        if (!File(InnerAppUtil.getRalApkPath(mainPath)).exists()) {
            return false
        }
        ToastHelper.showToast(context, R.string.gp_download_app_update)
        val make = make(context, uid, packageName, mainPath, make = true, installInBackgroup = false)
        if (make) {
            updatePath(context, uid, packageName, mainPath)
        }
        return make
    }

    /**
     * Returns the result of makeAppCacheNew; the make argument is passed as the standby flag.
     */
    private fun make(context: Context, uid: Int, packageName: String,
                      apkPath: String, make: Boolean, installInBackgroup: Boolean): Boolean {
        return PlatSdk.getInstance().makeAppCacheNew(
            context,
            PlatSdk.MakeAppBean()
                .setUid(uid)
                .setPkg(packageName)
                .setApkPath(apkPath)
                .setSetVMFlag(true)
                .setNeedStatistic(false)
                .setCheckSdkUpdate(false)
                .setStandby(make)
                .setUseDefaultSpeed(false)
                .setInstallInBackground(installInBackgroup)
        )
    }

    /**
     * True only when all four checks hold; the same Q, GMS and arm64 conditions gate mode B.
     */
    @JvmStatic
    fun useDefaultSpeed(context: Context, packageName: String): Boolean {
        return AppContextHolder.checkIsGmsDB1(context) && BuildCompat.isAtLeastQ()
                && PkgConstants.SPEED_PROFILE_MODE_PKG_LIST.contains(packageName)
                && AbiUtil.isArm64(context, packageName)
    }

    /**
     * Acts only when stored launch info exists for the uid and its path differs. It writes
     * "savepath" into that uid's app list file and then broadcasts the new path.
     */
    private fun updatePath(context: Context, uid: Int, packageName: String, apkPath: String) {
        val deInfo: AppLaunchInfo? = InitialData.getInstance(context).searchEInfo(uid, packageName)
        if (deInfo != null && deInfo.path != apkPath) {
            val instance = AppListFileManager.getInstance().setContext(context)
            val contentValues = HashMap<String, String>()
            contentValues["savepath"] = apkPath
            instance.editAppListFileDetail(
                "", packageName, contentValues, instance.getAppListFilePath(uid)
            )
            AppUpdateUtil.sendBroadcastToUpdateAppSavePath(context, uid, packageName, apkPath)
        }
    }

    /**
     * Skipped unless rollbackSpApp is true and the deletion flag is still unset. The flag is set
     * after deleting, or right away when the directory is absent.
     */
    fun deleteCacheDir(context: Context) {
        LogUtil.d(TAG, "deleteCacheDir: ")
        if (!VersionLimitUtil.rollbackSpApp(context)
            || SpManager.getSpBoolean(
                context, "app_info", "rollback_delete_flag", false
            )
        ) {
            return
        }
        // Deletion runs on the IO pool, so this method returns before the files are gone.
        ThreadPool.io {
            val path = getApkSavePath(context)
            val file = File(path)
            if (file.exists()) {
                LogUtil.d(TAG, "deleteCacheDir: delete start")
                FileCopyUtil.deleteFile(file)
                LogUtil.d(TAG, "deleteCacheDir: delete end")
                SpManager.putSpBoolean(
                    context, "app_info", "rollback_delete_flag", true
                )
            } else {
                SpManager.putSpBoolean(
                    context, "app_info", "rollback_delete_flag", true
                )
            }
        }
    }
}
