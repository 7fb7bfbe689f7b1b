/*
 * Drives subscription purchases and keeps the stored entitlement in step with what Play Billing
 * reports. The single instance registers itself as the purchase listener on BillingConnector and
 * offers async calls to query SKUs, launch the purchase flow and query existing purchases.
 * Purchase updates (BUY mode) and purchase queries (QUERY mode) both go through
 * handlePurchaseResult. It picks the relevant purchase through SkuManager, acknowledges it if
 * needed and saves the billing state in VipManager. Only in BUY mode does it also report to the
 * one-shot listener set by launchBillingFlowAsync.
 */
package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.app.main.AbTestHelper;
import com.app.main.core.SharedPrefs;
import com.app.main.ToastUtil;
import com.app.main.core.vip.VipManager;
import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.res.app.R;

import java.util.List;

/**
 * Handles all purchases and entitlement.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingIml";

    /**
     * Modes for handlePurchaseResult. BUY is used for listener-driven updates and also toasts
     * errors and notifies the listener; QUERY is used for explicit queries and only updates the
     * stored state.
     */
    private static final int BUY = 1;
    private static final int QUERY = 3;

    /**
     * Values that saveData writes as VipManager's billing type: INVALID when no known purchase is
     * found, UP_TO_DATE once a purchase is confirmed.
     */
    private static final int BILLING_STATE_INVALID = 0;
    private static final int BILLING_STATE_UP_TO_DATE = 1;

    /**
     * Preference file and key that suppressFreePayDialog sets to true.
     */
    private static final String PAY_CONFIG = "pay_config";
    private static final String FREE_PAY_DIALOG_NEVER_POP = "free_pay_dialog_never_pop";

    private final BillingConnector connector;
    private final Application application;

    private static BillingManager instance;

    private final int mode = 2;

    /**
     * Callback from the last launchBillingFlowAsync call that passed a non-null callback.
     * notifyPayFinish fires it once and clears it, so a later BUY update without a new launch
     * reaches no one.
     */
    private ResultCallback<BillingResult> listener;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Builds the billing client right away through connect, so getInstance must run before any
     * connector call. The application from AbTestHelper also serves VipManager, the preferences
     * and the toasts.
     */
    private BillingManager() {
        connector = BillingConnector.getInstance();
        application = AbTestHelper.getApplication();
        connector.connect(application, this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        Log.d("BillingIml", "onPurchasesUpdated: ");
        handlePurchaseResult(result, purchases, BUY);
    }

    /**
     * A failed result is acted on only in BUY mode: toast, possible SKU cache clearing, and
     * listener notified with a null purchase. A failed QUERY leaves stored state untouched. On
     * success, a null or empty list, or a list with no PURCHASED known SKU, sets the state to
     * INVALID.
     */
    private void handlePurchaseResult(@NonNull BillingResult result, List<Purchase> purchases, final int mode) {
        Log.d("BillingIml", "handlerResult: " + BillingConnector.describeResponse(result) + " mode = " + mode);
        final int responseCode = result.a();
        if (!BillingConnector.isOk(result)) {
            if (mode == BUY) {
                handleResultCode(responseCode);
                notifyPayFinish(mode, result, null);
            }
            return;
        }
        Purchase purchase;
        // Have we been purchased?
        if (purchases == null || purchases.isEmpty()) {
            purchase = null;
        } else {
            // findPurchasedItem returns only purchases whose d() equals PURCHASED, so a non-null
            // result here always passes the check below.
            purchase = SkuManager.getInstance().findPurchasedItem(purchases);
        }
        LogHelper.Logger.log(TAG, "handlerResult: purchase = " + purchase);
        if (purchase == null) {
            saveData(BILLING_STATE_INVALID);
            notifyPayFinish(mode, result, null);
        } else if (purchase.d() == Purchase.PurchaseState.PURCHASED) {//已购
            // When e() is true no acknowledge call is made; state is saved and the listener told
            // straight away.
            if (purchase.e()) {//已经确认过了
                LogHelper.Logger.log(TAG, "isAcknowledged:");
                saveData(BILLING_STATE_UP_TO_DATE);
                suppressFreePayDialog(purchase);
                notifyPayFinish(mode, result, purchase);
            } else {//回调应用之前进行确认
                // Effectively-final copy for the anonymous callback. The listener gets this
                // purchase only if acknowledging succeeded; otherwise it gets null along with the
                // failing result.
                final Purchase pendingPurchase = purchase;
                acknowledgePurchaseAsync(purchase, new ResultCallback<Void>() {
                    @Override
                    public void onResult(BillingResult result) {
                        final boolean success = BillingConnector.isOk(result);
                        Log.d("BillingIml", "handlerResult: onAcknowledgePurchaseResponse: success = " + success);
                        if (success) {
                            saveData(BILLING_STATE_UP_TO_DATE);
                            suppressFreePayDialog(pendingPurchase);
                        }
                        notifyPayFinish(mode, result, success ? pendingPurchase : null);
                    }
                });
            }
        }
    }


    private void acknowledgePurchaseAsync(Purchase purchase, ResultCallback<Void> callback) {
        acknowledgeWithRetry(purchase, 1, callback);
    }

    /**
     * tryCount starts at 1, and a failure retries only while it is below 2, so there are at most
     * two attempts. Example: the first attempt fails, a retry runs with tryCount 2, that fails
     * too, and its result goes to callback.
     */
    private void acknowledgeWithRetry(final Purchase purchase, final int tryCount, final ResultCallback<Void> callback) {
        connector.acknowledgePurchaseAsync(purchase, new ResultCallback<Void>() {
            @Override
            public void onResult(BillingResult result) {
                Log.d("BillingIml", "handlerResult: " + BillingConnector.describeResponse(result) + " tryCount = " + tryCount);
                if (BillingConnector.isOk(result)) {
                    callback.onResult(result);
                } else {
                    if (tryCount < 2) {
                        acknowledgeWithRetry(purchase, tryCount + 1, callback);
                    } else {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Calls in QUERY mode do nothing here. Calls in BUY mode with no listener are only logged.
     */
    private void notifyPayFinish(final int mode, @NonNull BillingResult result, Purchase purchase) {
        Log.d("BillingIml", "callOnPayFinish: ");
        LogHelper.Logger.log(TAG, "callOnPayFinish: mListener = " + listener + " mode = " + mode + " purchase = " + purchase);
        if (mode == BUY) {//这里是购买回调
            if (listener != null) {
                listener.onPurchaseResult(result, purchase);
                listener = null;
            }
        }
    }

    /**
     * @param skuList  sku列表
     * @param callback 结果在主线程回调
     */
    public void querySkuListAsync(final List<String> skuList, @Nullable final ResultCallback<Void> callback) {
        Log.d("BillingIml", "querySkuList: ");
        // Moves the work to the IO pool so the caller returns at once. If the client is already
        // ready, the connector runs the query on that pool thread.
        ThreadPoolManager.executeIo(() -> querySkuListNow(skuList, callback));
    }

    /**
     * On OK, the returned details replace SkuManager's cache before the caller hears of them. For
     * both outcomes the callback is posted to the main thread and may be null.
     */
    private void querySkuListNow(final List skuList, final ResultCallback callback) {
        connector.querySkuListAsync(skuList, new ResultCallback<Void>() {
            @Override
            public void onSkuResult(@NonNull BillingResult result, final List<SkuDetails> list) {
                Log.d("BillingIml", "querySkuList: onSkuDetailsResponse: ");
                if (BillingConnector.isOk(result)) {
                    SkuManager.getInstance().setSkuDetails(list);
                }
                if (callback != null) {
                    ThreadPoolManager.postMain(() -> callback.onSkuResult(result, list));
                }
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                Log.d("BillingIml", "querySkuList: onConnectionFail: ");
                if (callback != null) {
                    ThreadPoolManager.postMain(() -> callback.onError(result));
                }
            }
        });
    }

    /**
     * A null callback leaves any earlier listener in place, so a later purchase update may reach a
     * previous caller. A non-null callback receives onValue with the launch result now, and
     * onPurchaseResult later when the purchase update arrives.
     */
    public void launchBillingFlowAsync(Activity activity, final SkuDetails skuDetails, @Nullable final ResultCallback<BillingResult> callback) {
        Log.d("BillingIml", "launchBillingFlow: listener = " + callback);
        if (callback != null) {
            listener = callback;
        }
        connector.launchBillingFlowAsync(activity, skuDetails, new ResultCallback<BillingResult>() {
            @Override
            public void onValue(@NonNull BillingResult value) {
                handleResult(value);
            }

            // Not a ResultCallback override; only onValue calls it.
            public void handleResult(@NonNull BillingResult result) {
                Log.d("BillingIml", "launchBillingFlow: onResult: ");
                if (callback != null) {
                    ThreadPoolManager.postMain(() -> callback.onValue(result));
                }
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                Log.d("BillingIml", "launchBillingFlow: onConnectionFail: ");
                if (callback != null) {
                    ThreadPoolManager.postMain(() -> callback.onError(result));
                }
            }
        });
    }

    /**
     * Runs on the IO pool. Unlike the SKU query, results are not posted to the main thread; they
     * arrive on whatever thread the connector delivers them.
     */
    public void queryPurchasesAsync(@Nullable final ResultCallback<Purchase.PurchasesResult> callback) {
        Log.d("BillingIml", "queryPurchase: ");
        ThreadPoolManager.executeIo(() -> queryPurchasesNow(callback));
    }

    private void queryPurchasesNow(final ResultCallback callback) {
        connector.queryPurchasesAsync(new ResultCallback<Purchase.PurchasesResult>() {
            @Override
            public void onValue(@NonNull Purchase.PurchasesResult result) {
                Log.d("BillingIml", "queryPurchase: onResult: ");
                // QUERY mode refreshes the stored state and may acknowledge, but never fires the
                // purchase listener; callback then receives the raw result.
                handlePurchaseResult(result.a(), result.b(), QUERY);
                if (callback != null) {
                    callback.onValue(result);
                }
            }

            @Override
            public void onError(@NonNull BillingResult result) {
                Log.d("BillingIml", "queryPurchase: onConnectionFail: ");
                if (callback != null) {
                    callback.onError(result);
                }
            }
        });
    }

    /**
     * Writes only when the state changes, and broadcasts only when isVip flips. Example: the old
     * value is 0 and the new one is 1; if isVip is false before and true after, one broadcast is
     * sent. A change that leaves isVip the same sends none.
     */
    private void saveData(int state) {
        Log.d("BillingIml", "saveData: " + state);
        VipManager vmg = VipManager.getInstance();
        int old = vmg.getGameCenterBillingType(application);
        if (old != state) {
            boolean isVip = vmg.isVip(application);
            vmg.setGameCenterBillingType(application, state);
            if (isVip != vmg.isVip(application)) {
                vmg.sendVipUpdateBroadcast(application);
            }
        }
    }

    private void toastForResult(final int responseCode) {
        Log.d("BillingIml", "toastForResult:");
        // BILLING_UNAVAILABLE, ITEM_UNAVAILABLE and ITEM_ALREADY_OWNED each map to their own
        // message, and SERVICE_UNAVAILABLE and ERROR share the network message. Any other failing
        // code leaves res at 0 and shows no toast.
        if (!BillingConnector.isOkCode(responseCode)) {
            //弹出toast
            int res = 0;
            switch (responseCode) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    res = R.string.billing_unavailable;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    res = R.string.billing_item_unavailable;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    res = R.string.billing_item_already_owned;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ERROR:
                    res = R.string.check_network;
                    break;
            }
            if (res != 0) {
                ToastUtil.showToast(application, res);
            }
        }
    }

    private void handleResultCode(int responseCode) {
        toastForResult(responseCode);
        // For these two codes the cached SkuDetails are dropped, so SkuManager holds no details
        // until the next successful SKU query.
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {//清空sku缓存
            SkuManager.getInstance().clearSkuDetails();
        }
    }

    /**
     * Uses b() as the SKU id, the same value findPurchaseBySku matches on. The flag is set only
     * when isOldSku is true, and that checks just the trial set; nothing here clears the flag
     * again.
     */
    private void suppressFreePayDialog(Purchase purchase) {
        if (purchase != null) {
            String skuId = purchase.b();
            SkuManager skuManager = SkuManager.getInstance();
            if (skuManager.isOldSku(skuId)) {
                if (!SharedPrefs.getBoolean(application, PAY_CONFIG, FREE_PAY_DIALOG_NEVER_POP, false)) {
                    SharedPrefs.putBoolean2(application, PAY_CONFIG, FREE_PAY_DIALOG_NEVER_POP, true);
                }
            }
        }
    }
}
