/*
 * Receives Firebase Cloud Messaging messages. Every message is parsed into PushData and reported
 * as received before anything else is checked. Only a message that carries a notification with a
 * non-empty title and a non-empty body is then posted as a local notification through PushManager.
 */
package com.galtenor.kxqp.push

import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.SafeLogger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        SafeLogger.log(TAG, "onMessageReceived: ")

        //1.获取远程通知栏
        val notification = remoteMessage.notification
        //2.获取push的消息体
        val intent = remoteMessage.toIntent()
        //3.解析初PushData实例
        val pushData = PushData.parseFromIntent(intent)

        // Reporting comes before the notification checks, so data-only messages and messages with
        // a blank title or body still count as received.
        PushManager.reportReceived(applicationContext, pushData)

        if (notification == null) return

        if (notification.title.isNullOrEmpty() || notification.body.isNullOrEmpty()) return

        SafeLogger.log(
            TAG,
            "onMessageReceived: title = ${notification.title} body = ${notification.body}",
        )

        // The non-null assertions hold because the isNullOrEmpty check above has already returned
        // for a null title or body.
        PushManager.showNotification(
            applicationContext,
            title = notification.title!!,
            body = notification.body!!,
            pushData = pushData,
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object {
        private const val TAG = "FirebaseMessage"
    }
}
