/*
 * Fetches the Firebase Cloud Messaging token and the Analytics app instance ID asynchronously,
 * handing each to a callback supplied by the caller.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseUtil {

    /**
     * 获取token
     */
    fun getPushToken(onResult: (String) -> Unit) {
        // runCatching only covers the synchronous setup and discards any exception. In that case,
        // or when the task fails, onResult is never called, so callers must not wait on it.
        runCatching {
            FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            LogUtil.w("FirebaseMessage", "getPushToken failed", task.exception)
                            return@OnCompleteListener
                        }
                        val msg = task.result
                        LogUtil.d("FirebaseMessage", "result = $msg")
                        // A null result is passed on as an empty string.
                        onResult(msg ?: "")
                    })
        }
    }

    /**
     * 获取AppInstanceId
     */
    fun getAppInstanceId(context: Context, onResult: (String) -> Unit) {
        LogUtil.d("FirebaseMessage", "getAppInstanceId: ")
        runCatching {
            val analytics = FirebaseAnalytics.getInstance(context)
            analytics.appInstanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("FirebaseMessage", "getAppInstanceId failed", task.exception)
                            return@OnCompleteListener
                        }
                        val result = task.result
                        LogUtil.d("FirebaseMessage", "result = $result")
                        // As with the token, a null ID becomes an empty string, and a failed task
                        // only logs.
                        onResult(result ?: "")
                    })
        }
    }

}
