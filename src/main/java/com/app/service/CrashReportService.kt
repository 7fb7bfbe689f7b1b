package com.app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.net.api.ApiClient
import kotlin.concurrent.thread

/**
 * Started by CrashHandler just before the crashed process dies: sends the crash (the running
 * clone's package and version, and the stack trace) to the server's crash-report endpoint, then
 * stops.
 */
class CrashReportService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val pkg = intent?.getStringExtra("pkg") ?: "none_0"
        val ex = intent?.getSerializableExtra("exception") as? Throwable
        val report = "pkg=$pkg\n" + (ex?.let { Log.getStackTraceString(it) } ?: "")
        thread(name = "crash-report") {
            try {
                ApiClient.getDefaultService().reportLibCatch(report).blockingFirst()
            } catch (e: Exception) {
                Log.w("CrashReportService", "report failed", e)
            }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }
}
