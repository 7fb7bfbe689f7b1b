/*
 * Chain of responsibility for billing events: each hook passes the same call, with its argument,
 * to the next link and does nothing when there is none. Subclasses override the hooks they need
 * and call super to keep the event moving down the chain.
 */
package com.ads.callback;

import com.android.billingclient.api.Purchase;

public class BillingCallbackChain {
    /**
     * Link that receives each forwarded event; null ends the chain, and it can only be set through
     * the constructor.
     */
    private BillingCallbackChain next;

    public BillingCallbackChain(BillingCallbackChain next) {
        this.next = next;
    }

    public BillingCallbackChain() {
    }

    public void onConnected() {
        if (next != null) next.onConnected();
    }

    public void onDisconnected() {
        if (next != null) next.onDisconnected();
    }

    public void onQueryComplete() {
        if (next != null) next.onQueryComplete();
    }

    public void onPurchaseStarted() {
        if (next != null) next.onPurchaseStarted();
    }

    public void onPurchaseFailed() {
        if (next != null) next.onPurchaseFailed();
    }

    public void onPurchaseCancelled() {
        if (next != null) next.onPurchaseCancelled();
    }

    public void onPurchaseCompleted() {
        if (next != null) next.onPurchaseCompleted();
    }

    public void onRefresh() {
        if (next != null) next.onRefresh();
    }

    public void onPurchaseUpdated(Purchase purchase) {
        if (next != null) next.onPurchaseUpdated(purchase);
    }

    public void onFinished() {
        if (next != null) next.onFinished();
    }
}
