/*
 * Decides, as part of launching a game, whether its OBB data must be fetched, and starts or
 * resumes that download. checkObbBeforeStart calls upToDate straight away for packages missing
 * from the cached OBB list; otherwise it runs checkObbUpdateAction on an IO coroutine. That
 * function compares local data with the installed package, requires a network, and shows a
 * checking dialog on the main thread while server info is fetched. It then calls upToDate or
 * onError, or hands a DownloadSession carrying both callbacks to the download flow; sessions are
 * kept per package in the map returned by getDownloadSessions().
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ObbUtil.DownloadResult
import com.galtenor.kxqp.util.ObbUtil.DownloadSession
import com.app.main.ToastUtil
import app.util.text.getCompatVersionCode
import app.util.text.launchIo
import app.util.text.launchMain
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun ObbUtil.checkObbUpdateAction(
    context: Context,
    pkg: String,
    upToDate: () -> Unit,
    onError: () -> Unit,
    config: AutoStartLauncher.LaunchConfig
) {
    // A package that is not installed has nothing to check, so the launch continues.
    val curInfo = PackageUtil.getPackageInfo(context, pkg)
    if (curInfo == null) {
        upToDate()
        return
    }
    val obbFile = File(getObbFilePath(context, pkg))
    // A null local value is treated as 0.
    val curSize: Long = getLocalSize(obbFile, pkg) ?: 0
    val curVer = curInfo.getCompatVersionCode()
    // The early exit happens only when config.running is set and the local value equals the
    // installed version code.
    if (config.running.value && curSize == curVer) {
        upToDate()
        return
    }

    if (!NetworkHelper.isNetworkAvailable()) {
        ToastUtil.showToast(context, R.string.obb_download_fetch_config_error_network)
        onError()
        return
    }

    // The dialog's cancel action sets this flag on the main thread, and the flag is read after the
    // fetch below returns.
    val userDismiss = Ref.BooleanRef()
    launchMain {
        showUpdateDialog(context, userDismiss, onError)
    }
    val obbConfig = fetchObbInfo(context, pkg, curVer, curSize)
    val obbInfo = obbConfig?.main
    val userDismissLog = { "checkAssetsPacksUpdate: userDismiss = ${userDismiss.element}" }
    // If the user cancelled, the dialog has already dismissed itself and called onError, so this
    // returns without calling anything else.
    if (userDismiss.element) {
        return
    }
    launchMain {
        dismissUpdateDialog()
    }

    if (obbInfo == null) {
        ToastUtil.showToast(context, R.string.obb_download_fetch_config_error_server)
        upToDate()
        return
    }

    if (!validateResponse(obbConfig)) {
        upToDate()
        return
    }
    // The local value already matches the server's obbVer, so there is nothing to download.
    if (curSize == obbInfo.obbVer) {
        upToDate()
        return
    }

    bindActivity(context as? Activity)

    val existing = getDownloadSessions()[pkg]
    // An existing session is reused only when it targets the same obbVer; it takes the new
    // callbacks and is started again.
    if (existing != null && obbInfo.obbVer == existing.getInfo().obbVer) {
        existing.attach(upToDate, onError)
        startDownload(context, existing)
    } else {
        // obbConfig is non-null here because obbInfo was read from it, and the new session
        // replaces any older one for this package.
        val session = DownloadSession(pkg, obbInfo, obbConfig!!.patch, upToDate, onError)
        getDownloadSessions()[pkg] = session
        notifyDownloadResult(DownloadResult.NORMAL, context, session)
    }

}

/** The OBB step of a launch: a game on the server's OBB list has its files checked (and fetched) first. */
internal fun ObbUtil.checkObbBeforeStart(
    context: Context, config: AutoStartLauncher.LaunchConfig, upToDate: () -> Unit, onError: () -> Unit
) {
    val pkg = config.appInfo.packageName
    if (pkg == null || pkg !in loadCachedObbList(context)) {
        upToDate()
        return
    }
    launchIo { checkObbUpdateAction(context, pkg, upToDate, onError, config) }
}
