/*
 * Shows the result of a login on the main thread, since the callbacks may arrive on another
 * thread. The CallbackChain's onPause hook reports failure and onStop reports success. Each path
 * closes the progress dialog and shows a string-resource toast. Only success finishes the
 * activity, first opening NewPayActivity when targetClass names it.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import com.app.main.ToastUtil
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.CommonUtil
import com.tellatia.l6v.callback.CallbackChain

class LoginCallback(
    private val dialog: Dialog,
    private val activity: GoogleLoginActivity,
    private val targetClass: Class<*>?
) : CallbackChain() {
    override fun onPause() {
        //登录失败执行


        AsyncExecutor.runOnMainThread {
            showLoginFailed(dialog, activity)
        }
    }

    override fun onStop() {
        //登录成功执行
        // 切换到主线程执行UI任务
        AsyncExecutor.runOnMainThread {
            // 登录成功 UI
            showLoginSuccess(dialog, activity, targetClass)
        }
    }

    private fun showLoginFailed(dialog: Dialog, activity: GoogleLoginActivity) {
        CommonUtil.dismissDialogSafely(dialog)
        ToastUtil.showToastById(activity, R.string.google_login_failed)
    }

    private fun showLoginSuccess(
        dialog: Dialog,
        activity: GoogleLoginActivity,
        targetClass: Class<*>?
    ) {
        CommonUtil.dismissDialogSafely(dialog)
        val context: Context = activity
        ToastUtil.showToastById(context, R.string.google_login_success)
        // Only an exact match to NewPayActivity opens the pay page; null or any other class just
        // finishes the activity.
        if (targetClass == NewPayActivity::class.java) {
            // 跳转支付页面
            try {
                // A start failure is caught and printed, so activity.finish() below still runs.
                NewPayActivity.start(context, 12)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        activity.finish()
    }
}
