/*
 * Gates a purchase flow behind a Google sign-in dialog. If the VIP flag is already set, the
 * purchase is handled and success is reported at once; otherwise a dialog offers sign-in, an
 * "experience now" skip, or closing. The click listeners and the dismiss listener share a
 * one-element array that records whether a button was pressed, so a dismissal caused by a button
 * does not also run the close path. Sign-in shows a progress dialog and hands the purchase to
 * PurchaseManager, whose result callbacks are moved to the main thread before touching the UI.
 * Types 1 and 2 send statistics events, type 3 hides the skip button, and only types 2 and 3 call
 * the success callback when the user skips or closes.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import app.util.text.dismissDialogSafely
import app.util.text.showDialogSafely
import app.util.text.centerDialogFullWidth
import app.meldara.VipPrefs
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.top.R
import stat.StatReporter

object GoogleLoginHelper {

    /**
     * type defaults to 1. When the VIP flag is set, no dialog appears and failedCallback is never
     * called.
     */
    fun login(
        activity: Activity,
        purchase: Purchase?,
        type: Int = 1,
        successCallback: () -> Unit = {},
        failedCallback: () -> Unit = {}
    ) {
        if (VipPrefs.isVipFlagSet(activity)) {
            PurchaseManager.handlePurchase(activity, purchase)
            successCallback()
        } else {
            showLoginDialog(activity, purchase, type, successCallback, failedCallback)
        }
    }

    /**
     * Types 1 and 2 count as popup sources for statistics, with event name "source=1" for type 2
     * and "source=2" for type 1.
     */
    private fun isPopupType(type: Int) = type == 1 || type == 2

    private fun showLoginDialog(
        activity: Activity,
        purchase: Purchase?,
        type: Int,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)
        val contentView = ResourceUtil.inflate(activity, R.layout.dialog_google_login)
        dialog.setContentView(contentView)

        contentView.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismissDialog(dialog, it)
        }

        val googleLoginViewLoaded = contentView.findViewById<View>(R.id.rl_google_login)
        // Stays true until either button is clicked, letting onDialogDismiss tell a plain close
        // (close icon or any other dismissal) from a button-driven one; it is an array so the
        // listener lambdas can share and change it.
        val loginClicked = booleanArrayOf(true)
        googleLoginViewLoaded.setOnClickListener {
            onGoogleLoginClick(loginClicked, dialog, type, activity, purchase, successCallback, failedCallback, it)
        }

        val experienceNowButton = contentView.findViewById<View>(R.id.btn_experience_now)
        // Type 3 leaves only sign-in or closing, and closing still runs the skip handling through
        // onDialogDismiss.
        if (type == 3) {
            experienceNowButton.visibility = View.GONE
        }
        experienceNowButton.setOnClickListener {
            onExperienceClick(loginClicked, dialog, activity, purchase, type, successCallback, it)
        }

        // Fires after every dismissal, including those the two buttons trigger, which is why it
        // checks the flag first.
        dialog.setOnDismissListener {
            onDialogDismiss(loginClicked, activity, purchase, type, successCallback, it)
        }

        dialog.centerDialogFullWidth()
        dialog.showDialogSafely()

        if (isPopupType(type)) {
            StatReporter.getInstance()
                .newEvent()
                .setId(121000)
                .setType(1)
                .setName("source=${if (type == 2) 1 else 2}")
                .build()
                .send(activity)
        }

        AnalyticsTracker.trackEvent(activity, "login_dialog_show")
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismissDialogSafely()
    }

    private fun onGoogleLoginClick(
        loginClicked: BooleanArray,
        dialog: Dialog,
        type: Int,
        activity: Activity,
        purchase: Purchase?,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
        view: View
    ) {
        // Cleared before dismissing so the dismiss listener sees false and does not run the skip
        // handling as well.
        loginClicked[0] = false
        dialog.dismissDialogSafely()
        if (isPopupType(type)) {
            StatReporter.getInstance()
                .newEvent()
                .setId(121000)
                .setType(2)
                .setName("source=${if (type == 2) 1 else 2}")
                .build()
                .send(activity)
            AnalyticsTracker.trackEvent(activity, if (type == 2) "click_sign_in_with_google_pc" else "click_sign_in_with_google_popup")
        }
        // Stays visible until the success or failure handler below dismisses it.
        val loadingDialog = ProgressDialogManager.getInstance().showProgressTracked(
            activity,
            activity.getString(R.string.logging_in),
            false
        )
        loadingDialog.centerDialogFullWidth()
        PurchaseManager.checkPurchaseWithFallback(activity, purchase,
            { onLoginSuccess(loadingDialog, activity, successCallback) },
            { onLoginFailed(loadingDialog, activity, failedCallback) }
        )
    }

    /**
     * Posts to the main thread so dismissing the progress dialog, the toast and the callback run
     * there whatever thread PurchaseManager reports on; onLoginFailed does the same for failure.
     */
    private fun onLoginSuccess(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        AsyncExecutor.runOnMain {
            handleLoginSuccess(dialog, activity, callback)
        }
    }

    private fun handleLoginSuccess(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        dialog.dismissDialogSafely()
        ToastHelper.showToastResId(activity, R.string.google_login_success)
        callback()
    }

    private fun onLoginFailed(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        AsyncExecutor.runOnMain {
            handleLoginFailed(dialog, activity, callback)
        }
    }

    private fun handleLoginFailed(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        dialog.dismissDialogSafely()
        ToastHelper.showToastResId(activity, R.string.google_login_failed)
        callback()
    }

    private fun onExperienceClick(loginClicked: BooleanArray, dialog: Dialog, activity: Activity, purchase: Purchase?, type: Int, callback: () -> Unit, view: View) {
        loginClicked[0] = false
        dialog.dismissDialogSafely()
        //可以体验，跳过登录
        PurchaseManager.handlePurchase(activity, purchase)
        // Only type 2 reports success on skip; type 1 handles the purchase silently, and type 3
        // cannot get here because its button is hidden.
        when (type) {
            2 -> callback()
        }
        if (isPopupType(type)) {
            StatReporter.getInstance()
                .newEvent()
                .setId(121000)
                .setType(3)
                .setName("source=${if (type == 2) 1 else 2}")
                .build()
                .send(activity)
            AnalyticsTracker.trackEvent(activity, if (type == 2) "click_experience_now_pc" else "click_experience_now_popup")
        }
    }

    private fun onDialogDismiss(loginClicked: BooleanArray, activity: Activity, purchase: Purchase?, type: Int, callback: () -> Unit, di: DialogInterface) {
        // True means no button was pressed, so closing counts as skipping; types 2 and 3 get the
        // success callback, type 1 none.
        if (loginClicked[0]) {
            //可以体验，跳过登录
            PurchaseManager.handlePurchase(activity, purchase)
            when (type) {
                2 -> callback()
                3 -> callback()
            }
        }
    }
}
