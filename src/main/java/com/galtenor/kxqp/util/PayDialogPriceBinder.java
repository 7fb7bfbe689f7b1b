/*
 * Binds the pay dialog's price rows to billing data and runs the purchase from it. PayDialogs
 * builds it with the dialog's views and at once calls a(null), which hooks up the confirm button
 * and starts an asynchronous SKU query while a spinner shows. The query callback stores the
 * matching SkuDetails in fields, writes their texts into the price views, reveals the card and
 * wires the three option rows, where a tap sets selectedMode. The confirm button closes the dialog
 * and launches billing for the SKU that selectedMode picks, then records statistics and moves on
 * to the trial success dialog or the login step.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.main.common.EventTracker;
import com.app.main.common.SharedPrefs;
import com.app.main.ToastUtil;
import com.app.main.common.vip.VipManager;
import com.app.main.res.R;
import com.galtenor.kxqp.pay.BillingConnector;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.ResultCallback;
import com.galtenor.kxqp.pay.SkuManager;

import java.util.List;

final class PayDialogPriceBinder implements androidx.core.c.a_2<Void> {

    /**
     * Views handed in by PayDialogs. The month, quarter and annual groups of row, content and
     * price views must belong together, because selectOption matches the tapped row to its content
     * and price views by identity.
     */
    final TextView confirmButton;
    final Dialog dialog;
    final Activity activity;
    final View payCard;
    final ImageView progressIcon;
    final View monthPay;
    /**
     * True when PayDialogs opened the dialog in mode 2. In that case only trialSku is loaded, and
     * the month row bills it.
     */
    final boolean freeTrial;
    final TextView monthPrice;
    final TextView quarterPrice;
    final TextView annualPrice;
    final TextView quarterOriginPrice;
    final TextView quarterMonthPrice;
    final TextView quarterDiscount;
    final TextView annualOriginPrice;
    final TextView annualMonthPrice;
    final TextView annualDiscount;
    final TextView hintText;
    final View monthContent;
    final View quarterPay;
    final View quarterContent;
    final View annualPay;
    final View annualContent;

    /**
     * Set by the price query callback. Each stays null when the query has no match for its plan,
     * and launchPurchase then shows a failure toast instead of billing. In trial mode the three
     * plan fields stay null.
     */
    private SkuDetails monthSku;
    private SkuDetails quarterSku;
    private SkuDetails yearSku;
    private SkuDetails trialSku;

    /**
     * 月卡选项
     */
    private final int monthMode = 1;

    /**
     * 年卡选项
     */
    private final int yearMode = 2;

    /**
     * 季卡选项
     */
    private final int quarterMode = 3;

    /**
     * 选中月卡
     */
    private int selectedMode = monthMode;

    PayDialogPriceBinder(TextView confirmButton, Dialog dialog, Activity activity, View payCard,
                         ImageView progressIcon, View monthPay, boolean freeTrial,
                         TextView monthPrice, TextView quarterPrice, TextView annualPrice,
                         TextView quarterOriginPrice, TextView quarterMonthPrice, TextView quarterDiscount,
                         TextView annualOriginPrice, TextView annualMonthPrice, TextView annualDiscount,
                         TextView hintText, View monthContent, View quarterPay, View quarterContent,
                         View annualPay, View annualContent) {
        this.confirmButton = confirmButton;
        this.dialog = dialog;
        this.activity = activity;
        this.payCard = payCard;
        this.progressIcon = progressIcon;
        this.monthPay = monthPay;
        this.freeTrial = freeTrial;
        this.monthPrice = monthPrice;
        this.quarterPrice = quarterPrice;
        this.annualPrice = annualPrice;
        this.quarterOriginPrice = quarterOriginPrice;
        this.quarterMonthPrice = quarterMonthPrice;
        this.quarterDiscount = quarterDiscount;
        this.annualOriginPrice = annualOriginPrice;
        this.annualMonthPrice = annualMonthPrice;
        this.annualDiscount = annualDiscount;
        this.hintText = hintText;
        this.monthContent = monthContent;
        this.quarterPay = quarterPay;
        this.quarterContent = quarterContent;
        this.annualPay = annualPay;
        this.annualContent = annualContent;
    }

    /**
     * Entry point that PayDialogs.runCallback runs right after construction; the argument is
     * ignored. The click listener is attached first, but showLoading inside loadPrices disables
     * the button until prices arrive, so a tap cannot start billing before any SKU is known.
     */
    @Override
    public void a(Void aVoid) {
        confirmButton.setOnClickListener(v -> onPayClicked(dialog, activity, v));
        loadPrices();
    }

    /**
     * Closes the pay dialog before billing starts, so a price result that arrives later is dropped
     * by the isShowing check in loadPrices. Position 5 is stored in PayState so that the success
     * or failure events logged by PayStatistics carry it.
     */
    private void onPayClicked(Dialog dialog, Activity context, View v) {
        DialogUtils.dismissDialog(dialog);
        PayState.setPayPosition(5);
        EventTracker.create().reset().priKey1(127000).priKey2(PayState.getPayScene()).priKey3(2).intKey0().build(context);
        launchPurchase();
    }

    /**
     * Hides the card and disables the confirm button while the query runs; showPrices or
     * showLoadError later stops the spinner. Disabling monthPay gives it the same state that
     * selectOption gives a selected row, which matches the default selectedMode.
     */
    private void showLoading() {
        confirmButton.setEnabled(false);
        payCard.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
        monthPay.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.progress_animator);
        progressIcon.startAnimation(animation);
    }

    private void loadPrices() {
        showLoading();
        // The ids come from SkuManager, and results arrive in cb after the call returns, not from
        // its return value.
        List<String> skuList = SkuManager.getInstance().getCurrentSkus();
        ResultCallback<Void> cb = new ResultCallback<Void>() {
            @Override
            public void onSkuResult(BillingResult result, List<SkuDetails> skuDetails) {
                // The user may have closed the dialog or paid before the query finished. In that
                // case the result is discarded and no view is touched.
                if (!dialog.isShowing()) {
                    return;
                }
                SkuManager skuManager = SkuManager.getInstance();
                // On a failed result the fresh list is replaced by SkuManager's cached details,
                // and only an empty cache shows the error hint. So a failed query that has cached
                // data still shows prices.
                if (!BillingConnector.isOk(result)) {
                    skuDetails = skuManager.getSkuDetails();
                    if (skuDetails.isEmpty()) {
                        showLoadError();
                        return;
                    }
                }
                // Trial mode fills only the month price view, using trialSku's d() text at size 18
                // sp, because PayDialogs hides the quarter and annual rows for this mode.
                if (freeTrial) {
                    trialSku = skuManager.findTrialDetails(skuDetails);
                    if (trialSku != null) {
                        monthPrice.setTextSize(18);
                        monthPrice.setText(trialSku.d());
                    }
                } else {
                    // Each plan is looked up on its own. A missing plan keeps its price view's
                    // layout text and leaves its field null.
                    monthSku = skuManager.findMonthDetails(skuDetails);
                    if (monthSku != null) {
                        monthPrice.setText(monthSku.d());
                    }
                    quarterSku = skuManager.findQuarterDetails(skuDetails);
                    if (quarterSku != null) {
                        quarterPrice.setText(quarterSku.d());
                    }
                    yearSku = skuManager.findYearDetails(skuDetails);
                    if (yearSku != null) {
                        annualPrice.setText(yearSku.d());
                    }
                }
                showPrices();

                // Runs after showPrices with the three plan SKUs, any of which may be null; in
                // trial mode all three are null.
                PayUiUtil.fillPriceViewsAlt(activity, monthSku, quarterSku, yearSku, quarterOriginPrice, quarterMonthPrice,
                        quarterDiscount, annualOriginPrice, annualMonthPrice, annualDiscount);
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                showLoadError();
            }
        };
        BillingManager.getInstance().querySkuListAsync(skuList, cb);
    }

    /**
     * Leaves the card hidden and the confirm button disabled, so no purchase can start. The hint
     * text takes the spinner's place.
     */
    private void showLoadError() {
        confirmButton.setEnabled(false);
        progressIcon.clearAnimation();
        progressIcon.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * The only place that enables the confirm button. Option clicks are also wired only here, so
     * rows cannot be switched before prices load.
     */
    private void showPrices() {
        confirmButton.setEnabled(true);
        progressIcon.clearAnimation();
        progressIcon.setVisibility(View.GONE);
        payCard.setVisibility(View.VISIBLE);
        bindOptions();
    }

    private void bindOptions() {
        bindOption(monthMode, monthPay, monthContent, monthPrice);
        bindOption(quarterMode, quarterPay, quarterContent, quarterPrice);
        bindOption(yearMode, annualPay, annualContent, annualPrice);
    }

    /**
     * view is the row, view1 its content view and view2 its price view. The listener passes them
     * to selectOption as the targets that each group is compared against.
     */
    private void bindOption(int mode, View view, View view1, View view2) {
        view.setOnClickListener(v -> selectOption(mode, monthPay, v, quarterPay, annualPay, monthContent, view1, quarterContent,
                annualContent, monthPrice, view2, quarterPrice, annualPrice, view));
    }

    /**
     * Stores mode, disables the tapped option's row, content and price views, and enables the
     * other two views of each group. For example, tapping the quarter row sets selectedMode to 3,
     * disables quarterPay, quarterContent and quarterPrice, and enables the month and annual
     * views.
     */
    private void selectOption(int mode, View rl_month_pay, View target, View rl_quarter_pay, View rl_annual_pay, View tv_content_month, View target2, View tv_content_quarter, View tv_content_annual, View tv_price_month, View target3, View tv_price_quarter, View tv_price_annual, View v) {
        selectedMode = mode;
        rl_month_pay.setEnabled(rl_month_pay != target);
        rl_quarter_pay.setEnabled(rl_quarter_pay != target);
        rl_annual_pay.setEnabled(rl_annual_pay != target);

        tv_content_month.setEnabled(tv_content_month != target2);
        tv_content_quarter.setEnabled(tv_content_quarter != target2);
        tv_content_annual.setEnabled(tv_content_annual != target2);

        tv_price_month.setEnabled(tv_price_month != target3);
        tv_price_quarter.setEnabled(tv_price_quarter != target3);
        tv_price_annual.setEnabled(tv_price_annual != target3);
    }

    /**
     * Maps selectedMode to a stored SKU. Month mode and any other value use the month slot, which
     * holds trialSku in trial mode. The result is null when that plan was not found or prices
     * never loaded.
     */
    private SkuDetails selectedSku() {
        SkuDetails sku;
        switch (selectedMode) {
            case yearMode:
                sku = yearSku;
                break;
            case quarterMode:
                sku = quarterSku;
                break;
            case monthMode:
            default:
                sku = freeTrial ? trialSku : monthSku;
                break;
        }
        return sku;
    }

    /**
     * A null SKU leaves nothing to bill, so it shows the billing failure toast and stops before
     * BillingManager is called.
     */
    private void launchPurchase() {
        SkuDetails sku = selectedSku();
        if (sku == null) {
            ToastUtil.showToast(activity, R.string.launch_billing_fail_hint);
            return;
        }

        ResultCallback<BillingResult> cb = new ResultCallback<BillingResult>() {
            @Override
            public void onPurchaseResult(@NonNull BillingResult result, Purchase purchase) {
                // A null purchase counts as a failure whatever the result code. Only the failure
                // event is logged, and no toast is shown.
                if (purchase == null) {
                    PayStatistics.recordPayFailure(activity, sku);
                    return;
                }
                // For a real purchase, statistics are logged first, then the VIP update broadcast
                // is sent, then the next screen is shown.
                PayStatistics.recordPaySuccess(activity, sku);
                PayStatistics.recordFirstPay(activity, sku);
                PayStatistics.reportPurchaseEvent(activity, purchase, sku);
                VipManager.getInstance().sendVipUpdateBroadcast(activity);

                // A trial purchase stores the current time under the key that shouldShowPayDialog
                // reads, then shows the trial success dialog, whose exits all call
                // loginWithPurchase. Other plans go straight to login.
                if (freeTrial) {
                    // 间隔一天弹一次
                    SharedPrefs.putLong2(activity, "pay_config", "lsat_pop_free_pay_dialog_time", System.currentTimeMillis());
                    PayDialogs.showFreeTrialSuccess(activity, purchase);
                } else {
                    LoginDialogUtil.loginWithPurchase(activity, purchase);
                }
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                ToastUtil.showToast(activity, R.string.launch_billing_fail_hint);
            }
        };
        BillingManager.getInstance().launchBillingFlowAsync(activity, sku, cb);
    }
}
