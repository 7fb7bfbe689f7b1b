/*
 * Keeps a background service alive that uploads basic statistics at most once every 8 hours and
 * reports an activity event. onCreate initializes DataStore and handles the first run. It then
 * starts a repeating coroutine timed with 3 and 10 minutes, and it may enter the foreground.
 * onStartCommand runs the same staleness check. Shared state is the volatile mUploadPending flag,
 * which blocks overlapping uploads, and the last-upload time stored in DataStore.
 */
package com.galtenor.kxqp

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.AndroidVersion
import com.galtenor.kxqp.util.ServiceAbUtil
import com.galtenor.kxqp.util.AsyncExecutor
import app.util.text.loopSchedule
import app.notification.NotificationHelper
import kotlinx.coroutines.Job
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SmtServService : Service() {

    companion object

    private lateinit var mContext: Context
    /**
     * This job is cancelled in onDestroy, so it runs only as long as the service does.
     */
    private lateinit var mLoopSchedule: Job

    /**
     * The service thread writes this flag, and the executor thread clears it, so it is volatile.
     */
    @Volatile
    private var mUploadPending = false

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        mContext = this
        DataStore.initialize(this)
        checkFirstRun()
        val unit = TimeUnit.MINUTES
        mLoopSchedule = loopSchedule(
            unit.toMillis(3),
            unit.toMillis(10)
        ) {
            uploadIfStale()
            reportActive()
        }

        // Only while the app is in the foreground may the service enter the foreground.
        if (DataStore.foregroundState.value) {
            // A null notification or a disabled channel leaves the service in the background.
            val notification = NotificationHelper.createServiceNotification(mContext)
            if (notification != null) {
                if (NotificationHelper.isChannelEnabled(mContext, notification)) {
                    // If startForeground throws, the exception is printed and the service keeps
                    // running without a notification.
                    try {
                        if (AndroidVersion.isAtLeastUpsideDownCake()) {
                            // From Android 14 on, a foreground service type must be given.
                            startForeground(20732, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
                        } else {
                            startForeground(20732, notification)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start request also checks whether an upload is due.
        uploadIfStale()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification.
        stopForeground(true)
        mLoopSchedule.cancel()
    }

    private fun checkFirstRun() {
        // The flag is set before the upload, so later creations are not reported as a new user.
        if (!DataStore.firstRunFlag().get()) {
            DataStore.firstRunFlag().set(true)
            uploadStatistics(true)
            reportActive()
        }
    }

    @Synchronized
    private fun uploadIfStale() {
        // Returns while an upload is still running on the executor.
        if (mUploadPending) return
        val elapsed = System.currentTimeMillis() - DataStore.lastUploadTime().get()
        // abs also triggers an upload when the stored time lies in the future. For a last upload
        // at 09:00, 16:59 skips and 17:00 uploads. A stored time 10 hours ahead gives -10 h, whose
        // abs is 10 h, so it uploads.
        if (abs(elapsed) >= TimeUnit.HOURS.toMillis(8)) {
            uploadStatistics(false)
        }
    }

    private fun uploadStatistics(newUser: Boolean) {
        mUploadPending = true
        AsyncExecutor.execute {
            try {
                val stat = StatisticsManager.getInstance(mContext)
                if (stat != null) {
                    stat.upLoadBasicInfoStaticData("105", "200", false, ServiceAbUtil.getAbGroupCache(), newUser)
                    // The time is updated only if the manager exists and the call returns. The
                    // finally block still clears the pending flag on failure.
                    DataStore.lastUploadTime().set(System.currentTimeMillis())
                }
            } finally {
                mUploadPending = false
            }
        }
    }

    private fun reportActive() {
        // Every activity report uses key 2000.
        StatisticsBuilder.getInstance().builder().setDescription("service活跃").setPriKey1(2000).setIntKey0().buildImmediate(mContext)
    }
}
