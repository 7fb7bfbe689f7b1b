/*
 * Builds and shows the subscription pay dialog and its follow-up trial success dialog, and decides
 * which variant to show. showPayDialogWithCallback inflates the layout, adapts texts and visible
 * rows to the mode, then hands the views to PayDialogPriceBinder, which loads prices and runs the
 * purchase. Closing or cancelling the dialog calls the optional PayDialogCallback and logs an
 * event. After a trial purchase the binder calls showFreeTrialSuccess, which leads to the login
 * step. checkAndShowPayDialog sets the pay scene and picks the trial or standard variant from
 * stored preference flags.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.app.main.common.EventTracker;
import com.app.main.common.SharedPrefs;
import com.app.main.res.R;

import java.util.Date;

/**
 * 支付弹窗
 */
public class PayDialogs {

    /**
     * Called when the user leaves the pay dialog through the close icon or a cancel.
     */
    public interface PayDialogCallback {
        void onAction();
    }

    /**
     * Same as showPayDialogWithCallback with a null callback.
     */
    public static void showPayDialog(Activity context, int mode) {
        showPayDialogWithCallback(context, mode, null);
    }

    public static void showPayDialogWithCallback(Activity context, int mode, PayDialogCallback callback) {
        // A missing or finishing activity cannot host a dialog, so nothing is shown and the
        // callback is not called.
        if (context == null || context.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View contentView = ResourceUtil.inflateLayout(context, R.layout.dialog_pay);
        dialog.setContentView(contentView);
        View ivClose = contentView.findViewById(R.id.iv_close);
        ImageView ivCrown = contentView.findViewById(R.id.iv_crown);
        View ivFreeSign = contentView.findViewById(R.id.iv_free_sign);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        View llPayCard = contentView.findViewById(R.id.ll_pay_card);
        TextView tvPriceMonth = contentView.findViewById(R.id.tv_price_month);
        TextView tvPriceQuarter = contentView.findViewById(R.id.tv_price_quarter);
        TextView tvPriceAnnual = contentView.findViewById(R.id.tv_price_annual);

        View llMonthPay = contentView.findViewById(R.id.ll_month_pay);
        View llQuarterPay = contentView.findViewById(R.id.ll_quarter_pay);
        View rlQuarterPay = contentView.findViewById(R.id.rl_quarter_pay);
        View llAnnualPay = contentView.findViewById(R.id.ll_annual_pay);
        View rlAnnualPay = contentView.findViewById(R.id.rl_annual_pay);

        ImageView ivProcess = contentView.findViewById(R.id.iv_process);
        TextView tvHint = contentView.findViewById(R.id.tv_hint);
        TextView btnPay = contentView.findViewById(R.id.btn_pay);
        TextView tvAnnualDiscount = contentView.findViewById(R.id.tv_annual_discount);
        TextView tvPriceAnnualOrigin = contentView.findViewById(R.id.tv_price_annual_origin);
        // Strikes through the quarter plan's and annual plan's original-price texts.
        tvPriceAnnualOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvPriceAnnualMonth = contentView.findViewById(R.id.tv_price_annual_month);
        TextView tvQuarterDiscount = contentView.findViewById(R.id.tv_quarter_discount);
        TextView tvPriceQuarterOrigin = contentView.findViewById(R.id.tv_price_quarter_origin);
        tvPriceQuarterOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvPriceQuarterMonth = contentView.findViewById(R.id.tv_price_quarter_month);
        View tvContentMonth = contentView.findViewById(R.id.tv_content_month);
        View tvContentQuarter = contentView.findViewById(R.id.tv_content_quarter);
        View tvContentAnnual = contentView.findViewById(R.id.tv_content_annual);

        PayUiUtil.applyPayDialogOffStyle(context, tvQuarterDiscount, tvAnnualDiscount);

        // Mode 2 is the trial variant, 4 is expired and 5 is VIP without ads. Any other value,
        // such as 3 from checkAndShowPayDialog, keeps the layout's default texts with the free
        // sign hidden.
        boolean isFreeTrial = mode == 2;
        boolean isExpired = mode == 4;
        boolean isVipWithoutAd = mode == 5;

        // The trial variant hides the quarter and annual rows, so the month row is the only option
        // and PayDialogPriceBinder bills trialSku.
        if (isFreeTrial) {
            ivFreeSign.setVisibility(View.VISIBLE);
            tvContent.setText(R.string.content_pay_dialog_free_trial);
            btnPay.setText(R.string.get_free_trial);
            rlQuarterPay.setVisibility(View.GONE);
            rlAnnualPay.setVisibility(View.GONE);
        } else if (isExpired) {
            ivCrown.setImageResource(R.drawable.crown_silver);
            tvContent.setText(R.string.content_pay_dialog_expired);
            btnPay.setText(R.string.renew);
            ivFreeSign.setVisibility(View.GONE);
        } else if (isVipWithoutAd) {
            tvContent.setText(R.string.content_pay_dialog_vip_no_ad);

            ivFreeSign.setVisibility(View.GONE);
        } else {
            ivFreeSign.setVisibility(View.GONE);
        }

        // The binder receives isFreeTrial, not mode, so the expired and VIP variants load and bill
        // the same plans as the default one.
        PayDialogPriceBinder priceBinder = new PayDialogPriceBinder(btnPay, dialog, context, llPayCard, ivProcess,
                llMonthPay, isFreeTrial, tvPriceMonth, tvPriceQuarter, tvPriceAnnual, tvPriceQuarterOrigin,
                tvPriceQuarterMonth, tvQuarterDiscount, tvPriceAnnualOrigin, tvPriceAnnualMonth, tvAnnualDiscount,
                tvHint, tvContentMonth, llQuarterPay, tvContentQuarter, llAnnualPay, tvContentAnnual);
        // Runs the binder synchronously before the dialog is shown, so the button handler and the
        // price query are in place when it appears.
        runCallback(priceBinder);

        ivClose.setOnClickListener(v -> onCloseClicked(dialog, callback, context, v));
        // Outside taps do nothing, while a back press still cancels the dialog and reaches
        // onPayDialogCancelled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog1 -> onPayDialogCancelled(callback, context, dialog1));
        DialogUtils.showDialog(dialog);

        // The show is logged to FirebaseAnalyticsUtil and to EventTracker with priKey3 1. Close
        // and cancel log the same keys with 3, and the pay click logs them with 2.
        FirebaseAnalyticsUtil.logEvent(context, "pay_dialog_show");
        EventTracker.create().reset().priKey1(127000).priKey2(PayState.getPayScene()).priKey3(1).intKey0().build(context);
    }

    private static void onPayDialogCancelled(PayDialogCallback callback, Activity context, DialogInterface dialog1) {
        if (callback != null) {
            callback.onAction();
        }
        EventTracker.create().reset().priKey1(127000).priKey2(PayState.getPayScene()).priKey3(3).intKey0().build(context);
    }

    /**
     * The close icon path calls the callback and logs the event itself, the same way
     * onPayDialogCancelled does.
     */
    private static void onCloseClicked(Dialog dialog, PayDialogCallback callback, Activity context, View v) {
        DialogUtils.dismissDialog(dialog);
        if (callback != null) {
            callback.onAction();
        }
        EventTracker.create().reset().priKey1(127000).priKey2(PayState.getPayScene()).priKey3(3).intKey0().build(context);
    }

    /**
     * Shown after a trial purchase. Close, OK and cancel all call loginWithPurchase with the same
     * purchase, and only OK logs click events.
     */
    static void showFreeTrialSuccess(Activity context, Purchase purchase) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View contentView = ResourceUtil.inflateLayout(context, R.layout.dialog_free_trial_success);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> onFreeTrialCloseClicked(dialog, context, purchase, v));
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> onFreeTrialOkClicked(dialog, context, purchase, v));
        dialog.setOnCancelListener(dialog1 -> onFreeTrialCancelled(context, purchase, dialog1));
        DialogUtils.showDialog(dialog);
        EventTracker.create().reset().priKey1(122000).priKey2(1).intKey0().build(context);
    }

    private static void onFreeTrialCancelled(Activity context, Purchase purchase, DialogInterface dialog1) {
        LoginDialogUtil.loginWithPurchase(context, purchase);
    }

    private static void onFreeTrialOkClicked(Dialog dialog, Activity context, Purchase purchase, View v) {
        DialogUtils.dismissDialog(dialog);
        LoginDialogUtil.loginWithPurchase(context, purchase);
        EventTracker.create().reset().priKey1(122000).priKey2(2).intKey0().build(context);
        FirebaseAnalyticsUtil.logEvent(context, "free_trial_success_dialog_click_ok");
    }

    private static void onFreeTrialCloseClicked(Dialog dialog, Activity context, Purchase purchase, View v) {
        DialogUtils.dismissDialog(dialog);
        LoginDialogUtil.loginWithPurchase(context, purchase);
    }

    /**
     * An eligible user gets the trial variant (mode 2) under scene 13, and anyone else gets mode
     * 3, the default variant, under scene 10. The scene is set before the dialog shows, so its
     * show event carries it.
     */
    public static void checkAndShowPayDialog(Activity activity) {
        boolean showPayDialog = shouldShowPayDialog(activity);
        if (showPayDialog) {
            PayState.setPayScene(13);
        } else {
            PayState.setPayScene(10);
        }
        showPayDialog(activity, showPayDialog ? 2 : 3);
    }

    /**
     * Returns true only when the never-pop flag is unset, the registration time plus seven days
     * has not passed, and the final time check succeeds. Once the seven days pass, the flag is
     * written, so later calls stop at the first check. For example, a user registered eight days
     * ago gets the flag set and false returned.
     */
    private static boolean shouldShowPayDialog(Context context) {
        //用户不再提醒
        boolean neverPop = SharedPrefs.getBoolean(context, "pay_config", "free_pay_dialog_never_pop", false);
        if (neverPop) {
            return false;
        }
        //距离注册时间七天
        long registryTime = SharedPrefs.getLong(context, "hello", "new_usr_time", 0L);
        // The registration time defaults to 0 when nothing is stored under this key.
        Date registryAdded = DialogUtils.addDays(registryTime, 7);
        long currentTime = System.currentTimeMillis();
        if (currentTime > registryAdded.getTime()) {
            SharedPrefs.putBoolean2(context, "pay_config", "free_pay_dialog_never_pop", true);
            return false;
        }
        //间隔一天弹一次
        long lastPopTime = SharedPrefs.getLong(context, "pay_config", "lsat_pop_free_pay_dialog_time", 0L);
        // The last-pop time is written by PayDialogPriceBinder after a trial purchase and reads as
        // 0 when it was never stored.
        Date daysAdded = DialogUtils.addDays(currentTime, 0);
        return daysAdded.getTime() > lastPopTime;
    }

    /**
     * Calls a(null) on the binder straight away; the Void argument carries nothing.
     */
    private static void runCallback(androidx.core.c.a_2<Void> callable) {
        androidx.core.c.a_2<Void> installAction = callable;
        Void unused = null;
        installAction.a(unused);
    }
}
