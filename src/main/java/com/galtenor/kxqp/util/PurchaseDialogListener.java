/*
 * Billing query callback that captures a dialog, a BillingResultHandler, an activity and nine text
 * views. It passes all of them, plus the query's BillingResult and list, to the static
 * BillingResultHandler.handleQueryResult. It holds no logic of its own, and the captured values
 * are forwarded by position, so their order must match the handler's parameter list.
 */
package com.galtenor.kxqp.util;

import billing.BillingResultCallback;

/**
 * 商品查询结果的监听器，结果交给 BillingResultHandler 处理。
 */
public final class PurchaseDialogListener implements BillingResultCallback {
    public final android.app.Dialog dialog;
    /**
     * This is passed on as an argument; because the handler method is static, this object is data
     * rather than the receiver.
     */
    public final com.galtenor.kxqp.util.BillingResultHandler resultHolder;
    public final android.widget.TextView titleText;
    public final android.widget.TextView priceText;
    public final android.widget.TextView periodText;
    public final android.widget.TextView trialText;
    public final android.widget.TextView buttonText;
    public final android.app.Activity activity;
    public final android.widget.TextView noteText;
    public final android.widget.TextView detailText;
    public final android.widget.TextView hintText;
    public final android.widget.TextView footerText;

    /**
     * The arguments are stored by position, so swapping two TextViews at the call site swaps which
     * text the handler writes where.
     */
    public PurchaseDialogListener(android.app.Dialog dialog, com.galtenor.kxqp.util.BillingResultHandler holder, android.widget.TextView titleText, android.widget.TextView priceText, android.widget.TextView periodText, android.widget.TextView trialText, android.widget.TextView buttonText, android.app.Activity activity, android.widget.TextView noteText, android.widget.TextView detailText, android.widget.TextView hintText, android.widget.TextView footerText) {
        this.dialog = dialog;
        this.resultHolder = holder;
        this.titleText = titleText;
        this.priceText = priceText;
        this.periodText = periodText;
        this.trialText = trialText;
        this.buttonText = buttonText;
        this.activity = activity;
        this.noteText = noteText;
        this.detailText = detailText;
        this.hintText = hintText;
        this.footerText = footerText;
    }

    @Override
    public final void onQueryResult(com.android.billingclient.api.BillingResult result, java.util.List list) {
        // The captured values go out in constructor order, followed by the billing result and the
        // raw list, unchanged.
        com.galtenor.kxqp.util.BillingResultHandler.handleQueryResult(dialog, resultHolder, titleText, priceText, periodText, trialText, buttonText, activity, noteText, detailText, hintText, footerText, result, list);
    }
}
