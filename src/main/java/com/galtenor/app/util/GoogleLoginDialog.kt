/*
 * Decides whether a purchase goes ahead right away or first shows a dialog that offers Google
 * sign-in or an "experience now" option. loginWithGoogle skips the dialog when the VIP flag is
 * set. Otherwise showLoginDialog wires up the close icon, both buttons and a dismiss listener,
 * which all share a one-element boolean flag. The button handlers clear the flag, so the dismiss
 * listener handles only dismissals that did not come from those buttons. Sign-in shows a loading
 * dialog, and its result is posted to the main thread before the caller's success or failure
 * callback runs.
 */
package com.galtenor.app.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.top.R
import ed.DialogUtil
import app.illustration.DialogHelper
import com.app.main.LoadingDialog
import app.spconfig.SpConfigRepository
import u2.AnalyticsClient

/**
 * Shows the Google login dialog flow.
 */
object GoogleLoginDialog {
    private fun ignoreSuccess() {
        
    }

    private fun ignoreFailure() {
        
    }

    /**
     * Only types 1 and 2 send the 121000 analytics events. Type 3 and any other value skip them.
     */
    private fun isSupportedType(type: Int): Boolean = type == 1 || type == 2

    private fun showLoginDialog(
        activity: Activity,
        purchase: Purchase?,
        type: Int,
        successCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)

        val dialogView = ViewInflater.inflate(activity, R.layout.dialog_google_login)
        dialog.setContentView(dialogView)

        dialogView.findViewById<View>(R.id.iv_close)
            .setOnClickListener { dismissDialog(dialog, it) }

        val googleLoginButton = dialogView.findViewById<View>(R.id.rl_google_login)
        // One-element array so the listener lambdas below can share and change one flag. It starts
        // true, so a dismissal through the close icon or any path other than the two buttons still
        // processes the purchase in onDialogDismiss.
        val shouldPurchaseOnDismiss = booleanArrayOf(true)
        googleLoginButton.setOnClickListener {
            onGoogleLoginClick(
                shouldPurchaseOnDismiss,
                dialog,
                type,
                activity,
                purchase,
                successCallback,
                failedCallback,
                it
            )
        }

        val experienceNowButton = dialogView.findViewById<View>(R.id.btn_experience_now)
        // Type 3 hides the experience button (8 is View.GONE), which leaves only sign-in and
        // close.
        if (type == 3) {
            experienceNowButton.setVisibility(8)
        }
        experienceNowButton.setOnClickListener {
            onExperienceClick(
                shouldPurchaseOnDismiss,
                dialog,
                activity,
                purchase,
                type,
                successCallback,
                it
            )
        }

        // Runs on every dismissal, including the ones the buttons trigger, which is why the shared
        // flag is checked there.
        dialog.setOnDismissListener {
            onDialogDismiss(
                shouldPurchaseOnDismiss,
                activity,
                purchase,
                type,
                successCallback,
                it
            )
        }

        DialogUtil.show(dialog)
        // The label maps type 2 to 1 and type 1 to 2, the same mapping the click events use.
        if (isSupportedType(type)) {
            AnalyticsClient.getInstance()
                .newEvent()
                .setEventId(121000)
                .setAction(1)
                .setLabel(if (type != 2) 2 else 1)
                .build()
                .report(activity)
        }
        // Logged for every type, unlike the analytics event above.
        EventReporter.logEvent(
            activity,
            "login_dialog_show"
        )
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        DialogUtil.dismiss(dialog)
    }

    private fun onGoogleLoginClick(
        shouldPurchaseOnDismiss: BooleanArray,
        dialog: Dialog,
        type: Int,
        activity: Activity,
        purchase: Purchase?,
        successCallback: () -> Unit,
        failedCallback: () -> Unit,
        view: View
    ) {
        // Cleared before dismissing, so the dismiss listener sees false and does not also process
        // the purchase.
        shouldPurchaseOnDismiss[0] = false
        DialogUtil.dismiss(dialog)

        if (isSupportedType(type)) {
            AnalyticsClient.getInstance()
                .newEvent()
                .setEventId(121000)
                .setAction(2)
                .setLabel(if (type == 2) 1 else 2)
                .build()
                .report(activity)
            EventReporter.logEvent(
                activity,
                if (type == 2) "click_sign_in_with_google_pc" else "click_sign_in_with_google_popup"
            )
        }

        // The loading dialog stays up until signIn reports back through one of the two lambdas
        // below.
        val loadingDialog = LoadingDialog.getInstance()
            .create(activity, activity.getString(R.string.logging_in), false)
        DialogUtil.show(loadingDialog)

        // Both outcomes are posted to the main thread before the loading dialog is dismissed and a
        // message is shown.
        PurchaseLoginHelper.signIn(
            activity,
            purchase,
            { onLoginSuccess(loadingDialog, activity, successCallback) },
            { onLoginFailure(loadingDialog, activity, failedCallback) }
        )
    }

    private fun onLoginSuccess(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        ThreadUtil.runOnMainThread {
            handleLoginSuccess(dialog, activity, callback)
        }
    }

    private fun handleLoginSuccess(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        DialogUtil.dismiss(dialog)
        DialogHelper.showMessage(activity, R.string.google_login_success)
        // The caller's callback runs only after the loading dialog is gone and the success message
        // is shown.
        callback.invoke()
    }

    private fun onLoginFailure(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        ThreadUtil.runOnMainThread {
            handleLoginFailure(dialog, activity, callback)
        }
    }

    private fun handleLoginFailure(dialog: Dialog, activity: Activity, callback: () -> Unit) {
        DialogUtil.dismiss(dialog)
        DialogHelper.showMessage(activity, R.string.google_login_failed)
        callback.invoke()
    }

    /**
     * Continues without sign-in by processing the purchase directly. Only type 2 gets the
     * callback, so type 1 continues silently.
     */
    private fun onExperienceClick(
        shouldPurchaseOnDismiss: BooleanArray,
        dialog: Dialog,
        activity: Activity,
        purchase: Purchase?,
        type: Int,
        callback: () -> Unit,
        view: View
    ) {
        shouldPurchaseOnDismiss[0] = false
        DialogUtil.dismiss(dialog)

        // The purchase is processed before any callback or analytics, and it is processed whatever
        // the type.
        PurchaseLoginHelper.processPurchase(activity, purchase)

        if (type == 2) {
            callback.invoke()
        }

        if (isSupportedType(type)) {
            AnalyticsClient.getInstance()
                .newEvent()
                .setEventId(121000)
                .setAction(3)
                .setLabel(if (type == 2) 1 else 2)
                .build()
                .report(activity)
            EventReporter.logEvent(
                activity,
                if (type == 2) "click_experience_now_pc" else "click_experience_now_popup"
            )
        }
    }

    /**
     * Handles dismissals that did not come from a button. For example, with type 1 closed by the X
     * icon, the purchase is processed but no callback runs. With type 2 or 3, the callback also
     * runs.
     */
    private fun onDialogDismiss(
        shouldPurchaseOnDismiss: BooleanArray,
        activity: Activity,
        purchase: Purchase?,
        type: Int,
        callback: () -> Unit,
        di: DialogInterface
    ) {
        if (shouldPurchaseOnDismiss[0]) {
            PurchaseLoginHelper.processPurchase(activity, purchase)

            // Equivalent to invoking the callback when the type is 2 or 3.
            if (type != 2) {
                if (type == 3) {
                    callback.invoke()
                }
            } else {
                callback.invoke()
            }
        }
    }

    /**
     * Public entry point. It defaults to type 1 with no-op callbacks, so callers can ignore the
     * outcome.
     */
    fun loginWithGoogle(
        activity: Activity,
        purchase: Purchase?,
        type: Int = 1,
        successCallback: () -> Unit = { ignoreSuccess() },
        failedCallback: () -> Unit = { ignoreFailure() }
    ) {
        // With the VIP flag set, the purchase is processed and success is reported at once. The
        // dialog is never shown, and failedCallback cannot run on this path.
        if (SpConfigRepository.isVipFlagSet(activity)) {
            PurchaseLoginHelper.processPurchase(activity, purchase)
            successCallback.invoke()
            return
        }
        showLoginDialog(activity, purchase, type, successCallback, failedCallback)
    }
}
