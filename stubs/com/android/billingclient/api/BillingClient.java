// Stand-in for Google Play Billing (not served by a reachable registry). It connects, lists the
// products asked for (see PlayStoreStandIn) and answers unpaid: a billing flow ends with
// BILLING_UNAVAILABLE and no purchase, and the purchase list is empty.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        if (!ready) {
            l.onProductDetailsResponse(notReady(), new QueryProductDetailsResult(list, new ArrayList<>()));
            return;
        }
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            list.add(PlayStoreStandIn.productDetails(p.getProductId()));
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list, new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.getProductType(), l);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        if (!ready) {
            l.onQueryPurchasesResponse(notReady(), new ArrayList<>());
            return;
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), PlayStoreStandIn.ownedPurchases());
    }

    /** Shows no store page: the payment goes through only when a test has set a paying Checkout. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return notReady();
        Purchase purchase = PlayStoreStandIn.pay(params.getProductId(), params.getObfuscatedAccountId());
        if (purchase == null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE,
                    "No payment is taken here: the purchase did not go through."), null);
        } else {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        if (!ready) {
            l.onAcknowledgePurchaseResponse(notReady());
            return;
        }
        boolean known = PlayStoreStandIn.acknowledge(params.getPurchaseToken());
        l.onAcknowledgePurchaseResponse(known ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token."));
    }
}
