/*
 * Login screen that runs a purchase check as its sign-in step and, on success, may forward to
 * NewPayActivity depending on the class passed in the launching intent. Three views are tagged 1,
 * 2 and 3 and share one onClick, which dispatches on the tag. The sign-in path shows a progress
 * dialog and calls PurchaseManager. Its success and failure callbacks return to the main thread to
 * update the UI and also record analytics events.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.PurchaseManager

import app.bi.EventTracker
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.util.text.setSafeClickListener

/**
 * 登录页面
 */
class GoogleLoginActivity : BaseFragmentActivity() {
    private lateinit var mContext: Context

    companion object {
        /**
         * The target is stored as a Serializable extra, which works because Class implements
         * Serializable; getTargetClass reads it back.
         */
        fun newIntent(context: Context, targetClass: Class<*>): Intent {
            return Intent(context, GoogleLoginActivity::class.java).apply {
                putExtra("target_class", targetClass)
            }
        }
    }

    private fun getTargetClass(): Class<*>? {
        // Returns null when the extra is missing or holds something other than a Class; a
        // successful sign-in then just finishes.
        return intent.getSerializableExtra("target_class") as? Class<*>
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_google_login)
        findViewById<View>(R.id.iv_back).run {
            tag = 1
            setSafeClickListener(this@GoogleLoginActivity)
        }
        
        findViewById<View>(R.id.btn_experience_now).run {
            tag = 3
            setSafeClickListener(this@GoogleLoginActivity)
        }
        
        findViewById<View>(R.id.rl_google_login).run {
            tag = 2
            setSafeClickListener(this@GoogleLoginActivity)
        }
    }

    override fun onClick(v: View) {
        val targetClass = getTargetClass()
        // Tags that are absent or not Int match no branch, so such a click does nothing.
        when (v.tag as? Int) {
            1 -> {
                // 返回按钮
                finish()
            }
            2 -> {
                // Sign in with Google - 进行登录验证
                // 显示转圈动画
                val progressDialog: Dialog = ProgressDialogManager.getInstance()
                    .showProgressTracked(mContext, mContext.getString(R.string.logging_in), false)
                CommonUtil.showDialog(progressDialog)

                // The analytics calls after this one are recorded for every click on this button,
                // whatever the check's result.
                PurchaseManager.checkPurchaseWithFallback(this, null, 
                    successCallback = {
                        AsyncExecutor.runOnMain {
                            // 登录成功，关闭动画，提示登录成功，跳转到订阅页面
                            CommonUtil.dismissDialog(progressDialog)
                            ToastHelper.showToastResId(mContext, R.string.google_login_success)
                            // Only a NewPayActivity target is forwarded; any exception from
                            // starting it is printed and swallowed, and the screen finishes either
                            // way.
                            if (targetClass == NewPayActivity::class.java) {
                                try {
                                    NewPayActivity.start(mContext, 12)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            finish()
                        }
                        EventTracker.logEvent("da_sign_in_success")
                    },
                    failedCallback = {
                        AsyncExecutor.runOnMain {
                            // 登录失败，关闭动画，提示登录失败
                            CommonUtil.dismissDialog(progressDialog)
                            ToastHelper.showToastResId(mContext, R.string.google_login_failed)
                        }
                        EventTracker.logEvent("da_sign_in_failed")
                    }
                )

                // 点击Sign in with Google
                AnalyticsTracker.trackEvent(mContext, "click_sign_in_with_google_login")
                
                EventTracker.logEvent("da_click_sign_in")
            }
            // finish() only schedules the activity to close, so the tracking calls below still
            // run.
            3 -> {
                // Experience now >
                finish()
                AnalyticsTracker.trackEvent(mContext, "click_experience_now_login")

                EventTracker.logEvent("da_click_experience")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before initViews and before any click, since every handler uses it.
        mContext = this
        setContentView(R.layout.activity_google_login)

        initViews()

        // 登录页面埋点
        AnalyticsTracker.trackEvent(mContext, "enter_login")

        EventTracker.logEvent("da_enter_login_page")
    }
}
