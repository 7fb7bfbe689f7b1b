/*
 * Shows a sign-in prompt before a purchase is handed to AccountLoginManager, or skips the prompt
 * when UserInfoStore already reports a Google login. The from value selects the flow: 1 comes from
 * loginWithPurchase without a callback, 3 from loginWithCallback without a purchase, and 2 only
 * from direct callers of loginIfNeeded or showLoginDialog. Tracker and click events are recorded
 * only for 1 and 2, with priKey3 set to 1 for 2 and 2 otherwise. Closing, cancelling or choosing
 * experience-now still passes the purchase on without a login. The Google button shows a progress
 * dialog, logs in with the purchase and reports back on the main thread.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.ads.callback.BillingCallbackChain;
import com.app.main.core.EventTracker;
import com.app.main.LoadingDialog;
import com.app.main.ToastUtil;
import com.app.main.user.UserInfoStore;
import com.app.main.res.AppResources;

public class LoginDialogUtil {

    public static void showLoginDialog(Activity activity, Purchase info, int from,
        @Nullable BillingCallbackChain callback) {
        Dialog dialog = new Dialog(activity, AppResources.StyleIds.pop_custom_dialog_theme);
        View rootView = ResourceUtil.inflateLayout(activity, AppResources.LayoutIds.dialog_google_login);
        dialog.setContentView(rootView);

        TextView tvTitle = rootView.findViewById(AppResources.ViewIds.tv_title);
        tvTitle.setText(
            String.format(
                activity.getString(AppResources.StringIds.welcome_to_app_name),
                activity.getString(AppResources.StringIds.app_name)
            )
        );

        rootView.findViewById(AppResources.ViewIds.iv_close)
            .setOnClickListener(v -> onCloseClick(dialog, activity, info, callback, from, v));
        rootView.findViewById(AppResources.ViewIds.rl_google_login)
            .setOnClickListener(v -> onGoogleLoginClick(dialog, from, activity, info, callback, v));
        View experienceNowView = rootView.findViewById(AppResources.ViewIds.btn_experience_now);
        // With from 3 the experience-now button is hidden, leaving close, cancel and Google login
        // as the only exits.
        if(from == 3){
            experienceNowView.setVisibility(View.GONE);
        }
        experienceNowView.setOnClickListener(v -> onExperienceClick(dialog, activity, info, callback, from, v));
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(activity, info, callback, from, dialogInterface));

        DialogUtils.show(dialog);
        //统计弹窗显示事件
        if (shouldRecordStat(from)) {
            EventTracker.create()
                    .reset()
                    .priKey1(121000)
                    .priKey2(1)
                    .priKey3(from == 2 ? 1 : 2)
                    .intKey0()
                    .build(activity);
        }
        // Unlike the tracker event above, this Firebase event is logged for every from value.
        FirebaseAnalyticsUtil.logEvent(activity, "login_dialog_show");
    }

    private static void onDialogCancel(Activity activity, Purchase info, @Nullable BillingCallbackChain callback, int from, DialogInterface dialogInterface) {
        // Reached by cancelling the dialog, for example with back. The purchase is still handed on
        // with a null callback; the caller's callback then gets onQueryComplete for from 2,
        // onPurchaseStarted for from 3, and nothing for from 1. The dismiss() calls in the click
        // handlers do not fire this listener, so each exit reports once.
        AccountLoginManager.getInstance((Context) activity).handlePurchase(info, null);
        if (callback != null) {
            if (from == 2) {
                callback.onQueryComplete();
            } else if (from == 3) {
                callback.onPurchaseStarted();
            }
        }
    }

    private static void onExperienceClick(Dialog dialog, Activity activity, Purchase info, @Nullable BillingCallbackChain callback, int from, View v) {
        DialogUtils.dismiss(dialog);
        AccountLoginManager.getInstance((Context) activity).handlePurchase(info, null);
        // Only from 2 notifies the callback here. A from 3 flow cannot reach this handler because
        // the button is hidden.
        if (callback != null && from == 2) {
            callback.onQueryComplete();
        }
        if (shouldRecordStat(from)) {
            EventTracker.create()
                    .reset()
                    .priKey1(121000)
                    .priKey2(3)
                    .priKey3(from==2?1:2)
                    .intKey0()
                    .build(activity);
            FirebaseAnalyticsUtil.logEvent(activity, from==2?"click_experience_now_pc" : "click_experience_now_popup");
        }
    }

    private static void onGoogleLoginClick(Dialog dialog, int from, Activity activity, Purchase info, @Nullable BillingCallbackChain callback, View v) {
        DialogUtils.dismiss(dialog);
        if (shouldRecordStat(from)) {
            EventTracker.create()
                    .reset()
                    .priKey1(121000)
                    .priKey2(2)
                    .priKey3(from == 2 ? 1 : 2)
                    .intKey0()
                    .build(activity);
            FirebaseAnalyticsUtil.logEvent(activity, from==2?"click_sign_in_with_google_pc" : "click_sign_in_with_google_popup");
        }

        // The progress dialog stays up until one of the overrides below dismisses it.
        final Dialog dialog1 = LoadingDialog.getInstance().showProgress(activity,
            activity.getString(AppResources.StringIds.logging_in),
            false, null);
        DialogUtils.show(dialog1);
        AccountLoginManager.getInstance((Context) activity).loginWithPurchase(activity, info,
            new BillingCallbackChain(callback) {
                @Override
                public void onDisconnected() {
                    ThreadPoolManager.postMain(() -> onLoginFailed(dialog1, activity, callback));
                }

                @Override
                public void onQueryComplete() {
                    ThreadPoolManager.postMain(() -> onLoginSuccess(dialog1, activity, callback));
                }

                private void onLoginFailed(Dialog dialog, Activity activity, @Nullable BillingCallbackChain callback) {
                    DialogUtils.dismiss(dialog);
                    ToastUtil.showToast(activity, AppResources.StringIds.google_login_failed);
                    if (callback != null) {
                        callback.onDisconnected();
                    }

                }

                private void onLoginSuccess(Dialog dialog, Activity activity, @Nullable BillingCallbackChain callback) {
                    DialogUtils.dismiss(dialog);
                    ToastUtil.showToast(activity, AppResources.StringIds.google_login_success);
                    if (callback != null) {
                        callback.onQueryComplete();
                    }
                }
            });
    }

    private static void onCloseClick(Dialog dialog, Activity activity, Purchase info, @Nullable BillingCallbackChain callback, int from, View v) {
        DialogUtils.dismiss(dialog);
        // The same hand-off as a cancel, triggered by the close icon. dismiss() does not fire the
        // cancel listener, so the hand-off is not repeated.
        AccountLoginManager.getInstance((Context) activity).handlePurchase(info, null);
        if (callback != null) {
            if (from == 2) {
                callback.onQueryComplete();
            } else if (from == 3) {
                callback.onPurchaseStarted();
            }
        }
    }

    public static void loginWithCallback(Activity activity, @Nullable BillingCallbackChain callback) {
        loginIfNeeded(activity, null, 3, callback);
    }

    public static void loginWithPurchase(Activity activity, Purchase info) {
        loginIfNeeded(activity, info, 1, null);
    }

    public static void loginIfNeeded(Activity activity, Purchase info, int from,
        @Nullable
        BillingCallbackChain callback) {
        // A user who is already signed in gets no dialog. The purchase goes straight to
        // handlePurchase and any callback gets onQueryComplete, even for from 3, where closing the
        // dialog would call onPurchaseStarted instead.
        if (!UserInfoStore.getUserInfo(activity).getGoogleLoginStatus()) {
            LoginDialogUtil.showLoginDialog(activity, info, from, callback);
        } else {
            AccountLoginManager.getInstance((Context) activity).handlePurchase(info, null);
            if (callback != null) {
                callback.onQueryComplete();
            }
        }
    }

    private static boolean shouldRecordStat(int from) {
        // from 3 is excluded, so loginWithCallback flows record no tracker or click events. Only
        // the show event reaches Firebase.
        return from == 1 || from == 2;
    }
}
