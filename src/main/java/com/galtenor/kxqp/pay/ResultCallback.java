package com.galtenor.kxqp.pay;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Generic callback for billing actions.
 */
public class ResultCallback<T> {

    /**
     * Called when the billing service got disconnected.
     */
    public void onDisconnected() {
    }


    /**
     * Called when an async action (e.g. acknowledgePurchase) finished.
     */
    public void onResult(BillingResult result) {
    }


    /**
     * Called when the purchase flow finished.
     */
    public void onPurchaseResult(@NonNull BillingResult result, Purchase purchase) {
    }


    /**
     * Called when querySkuList finished.
     */
    public void onSkuResult(BillingResult result, List<SkuDetails> skuDetailsList) {
    }


    /**
     * Called with the queried value (e.g. purchase summary) when available.
     */
    public void onValue(@NonNull T value) {
    }


    /**
     * Called when the billing client is connected.
     */
    public void onSuccess() {
    }


    /**
     * Called when connecting to the billing service failed.
     */
    public void onError(@NonNull BillingResult result) {
    }
}
