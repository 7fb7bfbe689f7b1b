/*
 * Connects Firebase push to the app's backend and statistics along two paths. On the token path,
 * initPush moves work onto the IO executor and fetchToken asks FirebaseMessaging for the token.
 * reportTokenIfChanged compares a new PushInfo with the JSON stored under push_config/push_token
 * and uploads only when they differ. The stored copy is rewritten only after a code-ok response,
 * so a failed upload is tried again on the next initPush. On the event path, the report methods
 * send statistics with primary key 136000. showNotification posts the notification, and its click
 * intent opens PushResolveActivity, which leads back to handleClick.
 */
package com.galtenor.kxqp.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.util.Consumer
import app.net.api.ApiClient
import app.notification.NotificationHelper
import app.prefs.SpManager
import app.push.action.PushHandler
import app.util.text.subscribeSafely
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.model.PushInfo
import com.galtenor.kxqp.model.ResponseData
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.JsonUtils
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.SafeLogger
import com.galtenor.kxqp.util.ThreadPoolManager
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/**
 * Firebase 消息推送管理类。
 */
object PushManager {

    private const val TAG = "FirebaseMessage"

    /**
     * The request is asynchronous and the consumer runs only on success. A failed task is logged
     * and ends the chain without calling the consumer.
     */
    private fun fetchToken(consumer: Consumer<String>) {
        FirebaseMessaging.getInstance()
            .token
            .addOnCompleteListener { task -> onTokenFetched(consumer, task) }
    }

    private fun onTokenFetched(consumer: Consumer<String>, task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w(TAG, "Fetching FCM registration token failed", task.exception)
            return
        }

        // Get new FCM registration token
        val token = task.result
        SafeLogger.log(TAG, "token = $token")

        consumer.accept(token)
    }

    /**
     * 初始化 推送服务
     */
    @JvmStatic
    fun initPush(context: Context) {
        // A Tasks completion listener added without an executor is called on the main thread. So
        // reportTokenIfChanged runs there, and reportPushInfo dispatches the upload back to the IO
        // executor.
        ThreadPoolManager.getIoExecutor().execute { initTokenAsync(context) }
    }

    private fun initTokenAsync(context: Context) {
        fetchToken { token -> reportTokenIfChanged(context, token) }
    }

    private fun reportTokenIfChanged(context: Context, token: String) {
        val pushInfoJson =
            SpManager.getSpString(context, "push_config", "push_token", "")
        val oldPushInfo = JsonUtils.fromJson<PushInfo>(pushInfoJson, PushInfo::class.java)
        val currPushInfo = PushInfo(token, 3)

        SafeLogger.logLazy(TAG) { buildTokenLogMessage(pushInfoJson, currPushInfo) }

        // 判断一下token是否有变化,有变化的话再上传
        if (currPushInfo != oldPushInfo) {
            reportPushInfo(context, currPushInfo)
        }
    }

    private fun buildTokenLogMessage(pushInfoJson: String, currPushInfo: PushInfo): String {
        return "initToken: post = $pushInfoJson curr = $currPushInfo"
    }

    /**
     * 上报推送 token 信息
     */
    private fun reportPushInfo(context: Context, info: PushInfo) {
        ThreadPoolManager.getIoExecutor().execute { postPushInfo(info, context) }
    }

    private fun postPushInfo(currPushInfo: PushInfo, context: Context) {
        val jsonObject = JSONObject()
        try {
            // If serialisation throws, nothing is posted and the stored token is left as it was,
            // so the next initialisation retries.
            jsonObject.put("pushInfo", JsonUtils.toJsonObject(currPushInfo))
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        ApiClient.getTService()
            .uploadPushInfo(jsonObject)
            .subscribeSafely(
                onNext = { data -> onReportSuccess(context, currPushInfo, data) },
                onError = { throwable -> onReportError(throwable) }
            )
    }

    private fun onReportSuccess(
        context: Context,
        currPushInfo: PushInfo,
        data: ResponseData<Any?>
    ) {
           SafeLogger.log(TAG, "reportPushInfo: onSuccess: responseData = $data")
           // A response that is not code-ok leaves the previous stored info in place, keeping the
           // two values different for the next comparison.
           if (data.isCodeOk) {
               SpManager.putSpString(
                   context, "push_config", "push_token",
               JsonUtils.toJsonString(currPushInfo))
           }
       }

    /**
     * Errors are only logged. A retry comes only from the unchanged preference on a later
     * initPush.
     */
    private fun onReportError(e: Throwable) {
           SafeLogger.logThrowable(TAG, e) { "reportPushInfo: onError" }
        }

    /**
     * Produces a JSON string with the keys id and type, which every report method passes as the
     * statistic's first string key.
     */
    private fun buildStatisticParams(pushData: PushData): String =
        JsonBuilder.createInitialized()
            .putString("id", pushData.id)
            .put("type", pushData.type)
            .toJsonString()

    private fun createReceivedLogMessage(pushData: PushData): String {
        return "receivedStatistic: $pushData"
    }

    fun reportReceived(context: Context, pushData: PushData) {
        SafeLogger.logLazy(TAG) { createReceivedLogMessage(pushData) }
        // A push whose id is null or empty, or whose isServerType is true, is not counted. The
        // received, shown, clicked and background-click methods use secondary keys 1, 2, 3 and 4
        // under the same primary key 136000.
        if (TextUtils.isEmpty(pushData.id) || pushData.isServerType()) return

        StatisticsBuilder.getInstance()
            .builder().setPriKey1(136000).setPriKey2(1)
            .setStringKey1(buildStatisticParams(pushData))
            .build(context)
    }

    private fun createShowLogMessage(pushData: PushData): String {
        return "showStatistic: $pushData"
    }

    fun reportShown(context: Context, pushData: PushData) {
        SafeLogger.logLazy(TAG) { createShowLogMessage(pushData) }
        // This is called from showNotification only after the notification was actually posted.
        if (TextUtils.isEmpty(pushData.id) || pushData.isServerType()) return

        StatisticsBuilder.getInstance()
            .builder().setPriKey1(136000).setPriKey2(2)
            .setStringKey1(buildStatisticParams(pushData))
            .build(context)
    }

    private fun createClickLogMessage(pushData: PushData): String {
        return "clickStatistic: $pushData"
    }

    fun reportClicked(context: Context, pushData: PushData) {
        SafeLogger.logLazy(TAG) { createClickLogMessage(pushData) }
        // This is called from PushResolveActivity when the launch source is SOURCE_FIREBASE.
        if (TextUtils.isEmpty(pushData.id) || pushData.isServerType()) return

        StatisticsBuilder.getInstance()
            .builder().setPriKey1(136000).setPriKey2(3)
            .setStringKey1(buildStatisticParams(pushData))
            .build(context)
    }

    private fun createBackgroundClickLogMessage(pushData: PushData): String {
        return "backgroundClickStatistic: $pushData"
    }

    fun reportBackgroundClick(context: Context, pushData: PushData) {
        SafeLogger.logLazy(TAG) { createBackgroundClickLogMessage(pushData) }
        // This is called from PushResolveActivity when the launch source is SOURCE_BACKGROUND.
        if (TextUtils.isEmpty(pushData.id) || pushData.isServerType()) return

        StatisticsBuilder.getInstance()
            .builder().setPriKey1(136000).setPriKey2(4)
            .setStringKey1(buildStatisticParams(pushData))
            .build(context)
    }

    /**
     * Checks only for a non-empty id. Unlike the report methods, it does not exclude server-type
     * pushes.
     */
    fun isTrackable(pushData: PushData): Boolean {
        return !TextUtils.isEmpty(pushData.id)
    }

    private fun createResolveClickLogMessage(pushData: PushData): String {
        return "resolveClick: $pushData"
    }

    fun handleClick(context: Context, pushData: PushData) {
        SafeLogger.logLazy(TAG) { createResolveClickLogMessage(pushData) }

        // The handler's own action runs, then its after-care (by default the push landing page).
        PushHandler.findHandler(context, pushData).apply {
            // The boolean result of handle is discarded, so after always runs on this path.
            handle(context, pushData)
            after(context, pushData)
        }
    }

    /**
     * Returns true only when the intent yields a push with a non-empty id and the handler's handle
     * returns true. The after step is not called on this path.
     */
    fun handleMainEvent(context: Context, intent: Intent): Boolean {
        val pushData = PushData.takeFromIntent(intent)

        SafeLogger.logLazy(TAG) { createResolveMainLogMessage(pushData) }

        if (TextUtils.isEmpty(pushData.id)) return false

        return PushHandler.findHandler(context, pushData).handle(context, pushData)
    }

    private fun createResolveMainLogMessage(pushData: PushData): String {
        return "resolveMainEvent: $pushData"
    }

    fun showNotification(context: Context, title: String, body: String, pushData: PushData) {
        val notification = NotificationHelper.buildNotification(context, NotificationHelper.NotificationBuilder()
            .setTitle(title)
            .setContent(body)
            .setIcon(R.drawable.default_notification_icon)
            .setContentIntent(createContentIntent(context, pushData))
            .setAutoCancel(true))

        // When the helper returns null, nothing is posted and the push is not reported as shown.
        if (notification != null) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            // uniqueId serves as the notification id, so a later push with the same uniqueId
            // replaces the earlier notification instead of adding a second one.
            notificationManager.notify(pushData.uniqueId, notification)

            reportShown(context, pushData)
        }
    }


    /**
     * uniqueId is also the request code, so pushes with different ids get separate PendingIntents.
     * FLAG_IMMUTABLE is only available from API 23 (M), hence the check. FLAG_ONE_SHOT lets the
     * intent be sent only once.
     */
    private fun createContentIntent(context: Context, pushData: PushData): PendingIntent {
        return PendingIntent.getActivity(
            context, pushData.uniqueId,
            PushResolveActivity.buildIntent(context, pushData, PushResolveActivity.SOURCE_FIREBASE),
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
                    or PendingIntent.FLAG_ONE_SHOT,
        )
    }
}
