package com.galtenor.kxqp.util

import android.content.Context
import java.io.File

/**
 * The log collection session of the collect-logs screen: [FileLogger] writes the log file, and
 * this keeps whether collection is on, stopped with a file waiting for upload, or idle, across
 * restarts of the app.
 */
class LogCollectHelper private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("collect_logs", Context.MODE_PRIVATE)
    private val fileLogger = FileLogger.getInstance(context)

    init {
        // Collection that was on when the process ended goes on in the new process.
        if (isLogging()) fileLogger.start()
    }

    fun getStatus(): Int = prefs.getInt("status", STATUS_IDLE)

    fun isLogging(): Boolean = getStatus() == STATUS_LOGGING

    fun isPendingUpload(): Boolean = getStatus() == STATUS_PENDING_UPLOAD

    fun startCollecting() {
        fileLogger.start()
        setStatus(STATUS_LOGGING)
    }

    fun stopCollecting() {
        fileLogger.stop()
        setStatus(STATUS_PENDING_UPLOAD)
    }

    fun getLogFileNamePath(): String = fileLogger.logFilePath

    /**
     * Drops the collected file and goes back to idle.
     */
    fun reset() {
        File(getLogFileNamePath()).delete()
        setStatus(STATUS_IDLE)
    }

    private fun setStatus(status: Int) {
        prefs.edit().putInt("status", status).apply()
    }

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOGGING = 1
        const val STATUS_PENDING_UPLOAD = 2

        @Volatile
        private var instance: LogCollectHelper? = null

        @JvmStatic
        fun getInstance(context: Context): LogCollectHelper =
            instance ?: synchronized(this) {
                instance ?: LogCollectHelper(context.applicationContext).also { instance = it }
            }
    }
}
