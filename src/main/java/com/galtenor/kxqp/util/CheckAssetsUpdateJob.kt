/*
 * Decides, before an app launches, whether its asset packs can be used as they are, must be
 * downloaded or can be copied from another uid. checkAssetPacksUpdate lets apps without a package
 * name or pack need continue at once and moves the rest to an IO job. That job compares the newest
 * local pack record with server info fetched behind a progress dialog. An AtomicBoolean shared
 * with the dialog lets only one of user dismissal or fetch completion carry on, and pending
 * downloads are kept per package in downloadInfoMap.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.galtenor.kxqp.top.R
import app.util.text.dismissDialogSafely
import app.util.text.getCompatVersionCode
import app.util.text.launchIo
import app.util.text.launchMain
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import app.manager.ToastHelper
import com.galtenor.kxqp.util.AssetPacksUtil.markState

private const val LTAG = "AssetPacksUtil"

/** The asset-pack step of a launch: a game on the server's assets list has its packs checked first. */
fun AssetPacksUtil.checkAssetPacksUpdate(context: Context, config: AutoStartLauncher.LaunchConfig, onNext: () -> Unit, onCancel: () -> Unit) {
    val appInfo = config.appInfo
    val uid = appInfo.uid
    val packageName = appInfo.packageName
    // Apps that need no asset packs, or have no package name, continue at once.
    if (packageName == null) {
        onNext()
        return
    }
    val noAssetPacks = !ObbUtil.needAssetPacks(context, packageName)
    if (noAssetPacks) {
        onNext()
        return
    }
    // The package lookup, file checks and server fetch below run off the calling thread.
    launchIo { checkAssetsUpdateJob(context, packageName, onNext, uid, config, onCancel) }
}

internal fun checkAssetsUpdateJob(
    context: Context, pkg: String, onStart: () -> Unit,
    uid: Int, config: AutoStartLauncher.LaunchConfig, onCancel: () -> Unit
) {
    val pkgInfo = PackageUtil.getPackageInfo(context, pkg)
    if (pkgInfo == null) {
        onStart(); return
    }
    val map = AssetPacksUtil.getLocalAssetPacksInfoMap(context)
    SafeLogger.debug(LTAG) { "checkAssetsPacksUpdate: localAssetPacksInfoMap = $map" }

    // Newest local record for this uid by appVer, or null when the package or uid has none.
    var info = map[pkg]?.filter { it.uid == uid }?.maxByOrNull { it.appVer }
    SafeLogger.debug(LTAG) { "checkAssetsPacksUpdate: localAssetPacksInfo = $info" }

    val ver = pkgInfo.getCompatVersionCode()
    // A record lacking resourceVer gets one from appVer: three listed values map to fixed strings,
    // and any other is used as text, so appVer 123 gives "123"; a null info stays null.
    if (TextUtils.isEmpty(info?.resourceVer)) info?.run {
        resourceVer = when (appVer) {
            310040101L -> "20260521201245"; 310040202L -> "20260521212642"
            310050001L -> "20260528180735"; else -> appVer.toString()
        }
    }

    val pluginDir = AssetPacksUtil.getAppDir(context, uid, pkg)
    // An invalid pack directory drops the local record and clears this uid's pack data, so the app
    // is treated as having nothing installed.
    if (!AssetPacksUtil.isPackValid(pkg, File(pluginDir))) {
        info = null; AssetPacksUtil.onAppUninstall(context, uid, pkg)
    }

    // While running is set and the record matches the installed version code, no server check is
    // made.
    if (config.running.value && info != null && info.appVer == ver) {
        onStart(); return
    }

    if (!NetworkHelper.isNetworkAvailable()) {
        ToastHelper.showToastResId(context, R.string.obb_download_fetch_config_error_network)
        onCancel(); return
    }

    AssetPacksUtil.logEvent(context, "da_check_res", uid, pkg)
    // Whichever of the dialog's dismiss action or this job sets it first wins, so onCancel and the
    // rest of this job never both run.
    val userDismiss = AtomicBoolean(false)
    launchMain {
        AssetPacksUtil.setUnzipDialog(AssetPacksUtil.createProgressDialog(
            context, context.getString(R.string.checking_for_updates),
            { val first = userDismiss.compareAndSet(false, true); AssetPacksUtil.getUnzipDialog()?.dismissDialogSafely(); if (first) onCancel() },
            { AssetPacksUtil.setUnzipDialog(null) }))
    }

    val remoteInfo =
        AssetPacksUtil.getAssetPacksInfo(context, pkg, ver, info?.resourceVer ?: "")
    if (remoteInfo == null) AssetPacksUtil.logEvent(context, "da_check_res_timeout", uid, pkg)
    SafeLogger.debug(LTAG) { "checkAssetsPacksUpdate: userDismiss = $userDismiss" }
    // If the user dismissed first, onCancel already ran and the result is dropped; claiming the
    // flag here keeps a later dismissal from cancelling.
    if (!userDismiss.compareAndSet(false, true)) return
    launchMain { AssetPacksUtil.getUnzipDialog()?.dismissDialogSafely() }

    // A failed fetch still starts the app after a server-error toast, and an invalid answer starts
    // it silently.
    if (remoteInfo == null) {
        ToastHelper.showToastResId(
            context,
            R.string.obb_download_fetch_config_error_server
        ); onStart(); return
    }
    if (!AssetPacksUtil.isAssetPacksInfoValid(remoteInfo)) {
        onStart(); return
    }
    if (info != null && info.resourceVer == remoteInfo.resourceVer) {
        SafeLogger.debug(LTAG) { "checkAssetsPacksUpdate: normal start" }
        onStart()
    } else {
        SafeLogger.debug(LTAG) { "checkAssetsPacksUpdate: check update or copy" }
        (context as? Activity)?.let(AssetPacksUtil::releaseForActivity)
        var downloadInfo = AssetPacksUtil.downloadInfoMap[pkg]
        // A pending download for the same resource version is rebound to this uid and these
        // callbacks rather than restarted.
        if (downloadInfo != null && downloadInfo.assetPacksInfo.resourceVer == remoteInfo.resourceVer) {
            downloadInfo.rebind(uid, onStart, onCancel)
            AssetPacksUtil.handleDownloadState(context, downloadInfo)
        } else {
            downloadInfo = AssetPacksUtil.DownloadInfo(uid, pkg, remoteInfo, onStart, onCancel)
            AssetPacksUtil.downloadInfoMap[pkg] = downloadInfo
            val sourceUid =
                map[pkg]?.find { it.resourceVer == remoteInfo.resourceVer }?.uid
            if (sourceUid != null && sourceUid != Process.INVALID_UID) {
                if (sourceUid != uid) {
                    val refDir = AssetPacksUtil.getAppDir(context, sourceUid, pkg)
                    // Copying needs a valid source directory; a stale source is cleared and a
                    // normal download starts.
                    if (AssetPacksUtil.isPackValid(pkg, File(refDir))) {
                        downloadInfo.copyUid = sourceUid
                        AssetPacksUtil.DownloadState.COPY_START.markState(context, downloadInfo)
                    } else {
                        AssetPacksUtil.onAppUninstall(
                            context,
                            sourceUid,
                            pkg
                        )
                        AssetPacksUtil.DownloadState.NORMAL.markState(context, downloadInfo)
                    }
                } else {
                    // This uid's own record gives nothing to copy from.
                    AssetPacksUtil.DownloadState.NORMAL.markState(context, downloadInfo)
                }
            } else {
                AssetPacksUtil.DownloadState.NORMAL.markState(context, downloadInfo)
            }
        }
    }
}
