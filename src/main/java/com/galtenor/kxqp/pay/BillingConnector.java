/*
 * Wraps one Play Billing client behind a process-wide singleton and turns its connection handshake
 * into a queue of ResultCallback continuations. connect must run first to build the client. Every
 * async operation then goes through runWhenConnected, which either fires its continuation at once
 * or parks it until setup finishes. The connected flag and the pendingCallbacks list are shared
 * state guarded by the list's monitor, so concurrent callers share a single startConnection
 * attempt. Results travel back through whichever callback methods each operation overrides:
 * onSkuResult, onValue, onResult or onError.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galtenor.kxqp.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class holds {@link BillingClient} instance and provides functionality to connect to Google Billing.
 */
public class BillingConnector {
    /**
     * Tag for the LogHelper lines; the Log.d lines pass the same literal directly.
     */
    private static final String TAG = "BillingUtils";

    private BillingClient client;
    /**
     * Despite its name, this is true only while a startConnection attempt is in flight. It is
     * cleared when setup finishes, whatever the outcome. isConnected asks the client instead of
     * reading this field.
     */
    private boolean connected;
    private static BillingConnector instance;

    /**
     * Continuations waiting on the in-flight connection attempt; only read or changed while
     * holding this list's monitor.
     */
    private final List<ResultCallback<Void>> pendingCallbacks = new ArrayList<>();

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot build two
     * connectors.
     */
    public static synchronized BillingConnector getInstance(){
        if(instance == null){
            instance = new BillingConnector();
        }
        return instance;
    }

    private BillingConnector(){

    }

    /**
     * Must run before any other instance method, since they all dereference client; BillingManager
     * calls it from its constructor. Every purchase update from the new client is routed through
     * dispatchPurchasesUpdated.
     */
    void connect(Context context, PurchasesUpdatedListener listener){
        client = BillingClient.newBuilder(context).a()
                .setListener((billingResult, purchases) ->
                    dispatchPurchasesUpdated(listener, billingResult, purchases))
                .b();
    }

    /**
     * Logs every purchase update and forwards it unchanged; with a null listener the update is
     * only logged.
     */
    private static void dispatchPurchasesUpdated(PurchasesUpdatedListener listener, BillingResult billingResult, List purchases) {
        LogHelper.Logger.log("BillingUtils", "setBillingClient onPurchasesUpdated: " + describeResponse(billingResult)
                + " list = " + purchases);
        if (listener != null) {
            listener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * The first caller sets the flag and starts the connection. Callers arriving before setup
     * finishes only enqueue their callback and return, so one setup result answers them all.
     */
    private void startConnection(@NonNull final ResultCallback<Void> callback) {
        Log.d("BillingUtils", "connectToGoogle: ");
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
            if (connected) {
                return;
            }
            connected = true;
        }
        // Called after leaving the synchronized block; the flag set above already stops other
        // callers from starting a second attempt.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult responseCode) {
                Log.d("BillingUtils", "connectToGoogle onBillingSetupFinished: " + describeResponse(responseCode));
                synchronized (pendingCallbacks) {
                    // Every queued continuation receives the same outcome: onSuccess when the
                    // setup result is OK, otherwise onError with that result.
                    for (ResultCallback<Void> cb : pendingCallbacks) {
                        if (isOk(responseCode)) {
                            cb.onSuccess();
                        } else {
                            cb.onError(responseCode);
                        }
                    }
                    // Clearing both the queue and the flag lets the next call that finds the
                    // client not ready start a fresh attempt.
                    pendingCallbacks.clear();
                    connected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BillingUtils", "connectToGoogle onBillingServiceDisconnected: ");
                // Only the callback of the call that started this attempt hears about the
                // disconnect; continuations queued by later callers get no disconnect call.
                callback.onDisconnected();
            }
        });
    }

    /**
     * When the client reports ready, the continuation runs synchronously on the caller's thread.
     * Otherwise it runs on whichever thread delivers onBillingSetupFinished.
     */
    private void runWhenConnected(@NonNull ResultCallback<Void> cb) {
        if (isConnected()) {
            cb.onSuccess();
        } else {
            startConnection(cb);
        }
    }

    /**
     * A connection failure reaches callback as onError; a completed query, successful or not,
     * reaches it as onSkuResult.
     */
    void querySkuListAsync(final List<String> skuList, @NonNull final ResultCallback<Void> callback) {
        LogHelper.Logger.log(TAG, "connectToQuerySkuList: ");
        runWhenConnected(new ResultCallback<Void>() {
            @Override
            public void onSuccess() {
                querySkuListNow(skuList, callback);
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                callback.onError(result);
            }
        });
    }

    private void querySkuListNow(final List<String> skuList, @NonNull final ResultCallback<Void> callback) {
        LogHelper.Logger.log(TAG, "querySkuList: skuList = " + skuList);
        // The query always asks for the SUBS type, whatever ids skuList holds.
        SkuDetailsParams.Builder builder = SkuDetailsParams.d()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS);
        client.querySkuDetailsAsync(builder.a(), (billingResult, skuDetailsList) ->
            dispatchSkuDetails(callback, billingResult, skuDetailsList));
    }

    private static void dispatchSkuDetails(ResultCallback callback,
                                           BillingResult billingResult, List skuDetailsList) {
        LogHelper.Logger.log(TAG, "querySkuList onSkuDetailsResponse: " + describeResponse(billingResult)
                + " skuDetailsList = " + skuDetailsList);
        callback.onSkuResult(billingResult, skuDetailsList);
    }

    /**
     * Must only run once the client is ready. The returned result reports on launching the flow;
     * the purchase itself is reported later through the PurchasesUpdatedListener given to connect.
     */
    @NonNull
    private BillingResult launchFlow(Activity activity, SkuDetails skuDetails) {
        Log.d("BillingUtils", "launchBillingFlow: ");
        BillingFlowParams params = BillingFlowParams.j()
                .setSkuDetails(skuDetails)
                .a();
        BillingResult result = client.launchBillingFlow(activity, params);
        LogHelper.Logger.log(TAG, "launchBillingFlow: " + describeResponse(result));
        return result;
    }

    /**
     * callback may be null, in which case both the launch result and any connection failure are
     * dropped.
     */
    void launchBillingFlowAsync(final Activity activity, final SkuDetails skuDetails, @Nullable final ResultCallback<BillingResult> callback) {
        Log.d("BillingUtils", "connectToLaunchBillingFlow: ");
        runWhenConnected(new ResultCallback<Void>() {
            @Override
            public void onSuccess() {//成功回调后，才调用购买接口
                BillingResult result = launchFlow(activity, skuDetails);
                if (callback != null) {
                    callback.onValue(result);
                }
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }
        });
    }

    /**
     * Builds the acknowledge parameters from purchase.c() and hands the client's response straight
     * to callback.onResult.
     */
    private void acknowledgeNow(Purchase purchase, final ResultCallback<Void> callback) {
        AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.b()
                .a(purchase.c())
                .a();
        client.acknowledgePurchase(ackParams, callback::onResult);
    }

    void acknowledgePurchaseAsync(final Purchase purchase, final ResultCallback<Void> callback) {
        Log.d("BillingUtils", "connectToAcknowledgePurchase: ");
        runWhenConnected(new ResultCallback<Void>() {
            @Override
            public void onSuccess() {
                acknowledgeNow(purchase, callback);
            }
        });
    }

    @NonNull
    private Purchase.PurchasesResult queryPurchasesNow() {
        Log.d("BillingUtils", "queryPurchase: ");
        // Synchronous read of SUBS purchases from the client; the caller must already be
        // connected.
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
        LogHelper.Logger.log(TAG, "queryPurchase: " + describeResponse(result.a()) + " list = " + result.b());
        return result;
    }

    void queryPurchasesAsync(@NonNull final ResultCallback<Purchase.PurchasesResult> callback) {
        Log.d("BillingUtils", "connectToQueryPurchase: ");
        runWhenConnected(new ResultCallback<Void>() {
            @Override
            public void onSuccess() {
                Purchase.PurchasesResult result = queryPurchasesNow();
                callback.onValue(result);
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                callback.onError(result);
            }
        });
    }

    /**
     * True only when a() equals the OK response code; isOkCode applies the same test to a raw int.
     */
    public static boolean isOk(@NonNull BillingResult result) {
        return result.a() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Reads the client rather than the connected field; throws a NullPointerException if connect
     * has not run, because client is still null.
     */
    public boolean isConnected(){
        return client.a();
    }

    public static String describeResponse(@NonNull BillingResult result) {
        return "responseCode = " + result.a();
    }

    public static boolean isOkCode(final int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.OK;
    }
}
