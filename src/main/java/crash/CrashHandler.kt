/*
 * Installs a process-wide crash handler that logs the exception and the current game's package and
 * version, then starts a crash-report service with them. After that it either passes the exception
 * to the handler it replaced or ends the process itself. In the process where
 * CommonUtil.isMultiAccountProcess() is true, a watchdog reinstalls this handler if other code
 * replaces it, keeping the replacer as the handler to chain to.
 */
package crash

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import com.app.service.CrashReportService
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.PackageUtil
import app.util.text.loopSchedule
import app.util.text.orDefault
import kotlinx.coroutines.Job
import java.io.File
import kotlin.system.exitProcess

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    private var appContext: Context? = null
    private var retryCount: Int = 0

    companion object {
        private val handler by lazy { CrashHandler() }

        @JvmStatic
        fun getInstance(): CrashHandler = handler

        /**
         * Kept in the companion so a second crash while one is being handled, on any thread,
         * returns at once instead of starting another report.
         */
        private var handling = false
    }

    fun initialize(context: Context) {
        appContext = (context.applicationContext ?: context)
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)

        if (!CommonUtil.isMultiAccountProcess()) return

        runCatching {
            // Declared before it is assigned so the scheduled block can cancel its own job.
            var futureTask: Job? = null
            // Checks every 5 s after a 5 s delay; ten checks in a row that find this handler still
            // installed (about 50 s) stop the watchdog.
            futureTask = loopSchedule(5000L, 5000L) {
                val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                // Debug text only, never logged
                "init: defaultUncaughtExceptionHandler = $defaultUncaughtExceptionHandler"

                // Still the default handler, count the check
                if (defaultUncaughtExceptionHandler == this@CrashHandler) {
                    // It may have exceeded the number of attempts, end it early and think it has been replaced
                    if (++retryCount >= 10) futureTask?.cancel()
                    return@loopSchedule
                }

                // Replace again
                retryCount = 0
                // The new handler is saved so later crashes are still passed on to it after this
                // handler reports them.
                defaultHandler = defaultUncaughtExceptionHandler

                Thread.setDefaultUncaughtExceptionHandler(this@CrashHandler)
            }
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // Before initialize() runs there is no context, so the exception is dropped here and not
        // passed on.
        val appContext = appContext ?: return
        if (handling) return

        handling = true
        var delegated = false
        try {
            Log.e("CrashHandler", "uncaughtException(): ex = $ex")
            ex.printStackTrace()

            val preferences = appContext.getSharedPreferences("gameInfo", Context.MODE_MULTI_PROCESS)
            val apkPath = preferences.getString("currentGamePath", null)
            // Falls back to "none_0" when no game path is stored or the file is gone; otherwise
            // the value is the package name and version joined by an underscore.
            val apkInfo = if (apkPath?.isNotEmpty() == true && File(apkPath).exists()) {
                val applicationInfo = PackageUtil.getApkPackageInfo(appContext, apkPath)
                val pkg = applicationInfo?.packageName.orDefault("none")
                val version = applicationInfo?.versionName.orDefault("0")
                "${pkg}_${version}"
            } else {
                "none_0"
            }
            Log.e("CrashHandler", "uncaughtException(): apkInfo = $apkInfo")

            // start the crash service
            val startUploadService = Intent("com.galtenor.multiaccounts.action.appcrash").apply {
                component = ComponentName(appContext, CrashReportService::class.java)
                putExtra("pkg", apkInfo)
                putExtra("exception", ex)
            }
            appContext.startService(startUploadService)

            // Both branches kill the process; a saved defaultHandler is given the exception first,
            // otherwise exitProcess follows.
            if (defaultHandler == null) {
                Process.killProcess(Process.myPid())
                exitProcess(0)
            } else {
                delegated = true
                // The exception is passed on first, and the process is killed only if that handler
                // returns.
                defaultHandler?.uncaughtException(thread, ex)
                Process.killProcess(Process.myPid())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The delegated flag keeps a failure thrown while the saved handler is running from
            // passing the same exception to it a second time.
            if (!delegated) defaultHandler?.uncaughtException(thread, ex)
            Process.killProcess(Process.myPid())
            if (defaultHandler == null) exitProcess(0)
        }
    }

}
