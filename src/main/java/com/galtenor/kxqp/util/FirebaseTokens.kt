/*
 * Fetches the Firebase Analytics app instance id and the Firebase Messaging push token
 * asynchronously and passes each to a caller-supplied callback. The callback gets an empty string
 * when the task fails or yields null. The push token is also handed to SingularTracker, after the
 * callback has run. If starting either request throws, the exception is swallowed and the callback
 * is never invoked.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseTokens {
    fun fetchAppInstanceId(context: Context, supplier: (String) -> Unit) {
        try {
            FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    val result = task.result
                    StringBuilder().append("getAppInstanceId result = ")
                        .append(result)
                    supplier(result ?: "")
                } else {
                    task.exception
                    supplier("")
                }
            }
        } catch (e: Throwable) {
        }
    }

    fun fetchPushToken(supplier: (String) -> Unit) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
                if (task.isSuccessful) {
                    val result = task.result
                    StringBuilder().append("getPushToken result = ").append(result)
                    supplier(result ?: "")
                    // This runs after supplier, so the caller receives the token before
                    // SingularTracker does.
                    SingularTracker.setFcmToken(result ?: "")
                } else {
                    task.exception
                    supplier("")
                }
            }
        } catch (e: Throwable) {
        }
    }
}
