/*
 * Coordinates Google sign-in, purchase lookup and server login through one process-wide instance
 * built from the application context. The sign-in flows call GoogleLoginUtil.signIn first.
 * queryPurchases then reads the billing client's purchases, stores the VIP type and purchase token
 * in UserInfoStore, and forwards either onPurchaseUpdated or onFinished. handlePurchase posts a
 * purchase that is not yet posted before requestLoginWithCallback sends the stored Gmail and token
 * to LoginNetUtil. checkExpireWithActivity repeats the purchase query and skips the server login
 * while the stored last_request_login_time is under 30 minutes old. It clears login state on the
 * main thread when VIP status is lost or the background login reports cancellation.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.ads.callback.BillingCallbackChain;
import com.app.core.main.SharedPrefs;
import com.app.main.ToastUtil;
import com.app.main.user.UserInfoStore;
import com.app.core.main.vip.VipManager;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.model.UserInfo;
import com.galtenor.kxqp.pay.BillingConnector;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.ResultCallback;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.pay.util.PurchasePostUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 登录管理
 * 
 * 主要功能：
 * 1. 统一登录入口（loginGoogleAccount、loginWithPurchase）
 * 2. 登录状态管理（logout、checkExpire）
 * 3. VIP 过期检测与提示
 */
public class AccountLoginManager {
    private static final String TAG = "ZmLoginUtil";
    
    /**
     * The single shared instance: the Context given on the first getInstance call decides
     * everything, and the arguments of later calls are ignored.
     */
    private static AccountLoginManager instance;
    private final Context context;
    /**
     * Taken once from UserInfoStore in the constructor; both login request methods read Gmail and
     * purchase token from this object rather than re-reading the store.
     */
    private final UserInfo userInfo;
    private final GoogleLoginUtil loginHelper;
    private final LoginNetUtil loginRequester;

    /**
     * Synchronized so that concurrent first calls build only one manager.
     */
    public static synchronized AccountLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountLoginManager(context);
        }
        return instance;
    }

    private AccountLoginManager(Context context) {
        userInfo = UserInfoStore.getUserInfo(context);
        // Only the application context is kept, so an Activity passed in is not held by the
        // singleton; the userInfo line above is the only use of the raw argument.
        this.context = context.getApplicationContext();
        loginHelper = GoogleLoginUtil.getInstance(this.context);
        loginRequester = LoginNetUtil.getInstance();
    }
    
    // ==================== 核心登录 API ====================
    
    /**
     * 带回调的登录
     * Google 账号登录 -> 查询订阅 -> 提交登录请求
     */
    public void loginGoogleAccount(Activity activity, BillingCallbackChain callback) {
        Log.d(TAG, "loginGoogleAccountAndTryRequestLogin: ");
        // When the Google login status is already true, the method returns without invoking any
        // method of callback.
        if (!userInfo.getGoogleLoginStatus()) {
            // Each nested BillingCallbackChain wraps the caller's callback, and the super calls
            // pass every event on to it after the local handling.
            loginHelper.signIn(activity, new BillingCallbackChain(callback) {
                @Override
                public void onConnected() {
                    Log.d(TAG, "loginGoogleAccountAndTryRequestLogin onResult: ");
                    super.onConnected();
                    // After sign-in, queryPurchases reports either onPurchaseUpdated with an
                    // acknowledged purchase or onFinished when none is found or the query fails,
                    // so exactly one of the two login paths below runs.
                    queryPurchases(new BillingCallbackChain(callback) {
                        @Override
                        public void onPurchaseUpdated(@NonNull Purchase purchase) {
                            LogUtil.logInfo(TAG, "onSuccessResult onResult: ");
                            // handlePurchase always ends in requestLoginWithCallback, either
                            // directly or once the purchase post completes or refreshes.
                            handlePurchase(purchase, callback);
                            super.onPurchaseUpdated(purchase);
                        }

                        @Override
                        public void onFinished() {
                            requestLoginWithCallback(callback);
                            super.onFinished();
                        }
                    });
                }
            });
        }
    }

    /**
     * 没有订单时走普通登录，否则登录 Google 账号后处理该订单
     */
    public void loginWithPurchase(Activity activity, Purchase purchase, BillingCallbackChain callback) {
        Log.d(TAG, "loginGoogleAccountAndTryRequestLogin: ");
        // A null purchase falls back to the full sign-in plus purchase-query flow.
        if (purchase == null) {
            loginGoogleAccount(activity, callback);
            return;
        }
        if (!userInfo.getGoogleLoginStatus()) {
            loginHelper.signIn(activity, new BillingCallbackChain(callback) {
                @Override
                public void onConnected() {
                    // The given purchase is used as is; no purchase query runs on this path.
                    handlePurchase(purchase, callback);
                    super.onConnected();
                }
            });
        }
    }
    
    /**
     * Posts a purchase whose c() value UserInfoStore reports as unposted, then logs in on
     * completion or refresh; a null or already posted purchase logs in immediately.
     */
    public void handlePurchase(Purchase purchase, BillingCallbackChain callback) {
        if (purchase != null && UserInfoStore.isPurchaseTokenUnposted(context, purchase.c())) {
            UserInfoStore.savePurchaseToken(context, purchase.c());
            PurchasePostUtil.getInstance().checkPurchases(context, purchase, new BillingCallbackChain(callback) {
                @Override
                public void onPurchaseCompleted() {
                    requestLoginWithCallback(callback);
                    super.onPurchaseCompleted();
                }

                @Override
                public void onRefresh() {
                    requestLoginWithCallback(callback);
                    super.onRefresh();
                }
            });
        } else {
            requestLoginWithCallback(callback);
        }
    }
    
    /**
     * 以当前账号信息提交登录请求
     */
    private void requestLoginWithCallback(@NonNull BillingCallbackChain callback) {
        // Sends the Gmail and purchase token currently held in userInfo; the result reaches the
        // caller's callback through LoginNetUtil.
        loginRequester.login(context, userInfo.getGmail(), userInfo.getPurchaseToken(), callback);
    }

    /**
     * 注销账户
     */
    public void logout() {
        loginHelper.signOut();
        UserInfoStore.clearUserInfo(context);
    }

    /**
     * 退出登陆，再次重新登陆
     */
    public void logoutAndLogin(Activity activity, BillingCallbackChain callback) {
        // loginGoogleAccount only signs in while the Google login status is false, so logout runs
        // before it.
        logout();
        loginGoogleAccount(activity, callback);
    }
    
    // ==================== 登录状态检测 ====================
    
    /**
     * 登录状态检测
     * 查询订阅 -> 判断过期 -> 清除登录状态 -> 提交登录请求
     */
    public void checkExpire() {
        // Without an Activity, clearLoginStateAsync returns early, so neither a toast nor the pay
        // dialog can appear.
        checkExpireWithActivity(null);
    }
    
    /**
     * 登录状态检测
     * 查询订阅 -> 判断过期 -> 清除登录状态 -> 提交登录请求
     */
    public void checkExpireWithActivity(Activity activity) {
        Log.d(TAG, "checkExpire: ");
        // The VIP status is captured before the query, so that a change from VIP to non-VIP can be
        // detected in the callbacks.
        boolean vipStatus = VipManager.getInstance().isVip(context);
        queryPurchases(new BillingCallbackChain() {
            @Override
            public void onPurchaseUpdated(@NonNull Purchase purchase) {
                // Example: a last request 10 minutes ago is inside the 30-minute window, so no
                // server login runs and only the local VIP status is compared; a stored 0 gives a
                // difference far above 30 minutes and takes the else branch.
                if (Math.abs(System.currentTimeMillis() - SharedPrefs.getLong(
                        activity, "pay_config", "last_request_login_time", 0)
                ) < TimeUnit.MINUTES.toMillis(30)) {
                    boolean nowVipStatus = VipManager.getInstance().isVip(context);
                    if (vipStatus && !nowVipStatus) {
                        clearLoginStateAsync(activity);
                    }
                } else {
                    // A purchase not yet posted is posted first, and the background login follows
                    // on completion or refresh; otherwise the login is sent at once.
                    if (UserInfoStore.isPurchaseTokenUnposted(
                            context,
                            purchase.c()
                    )) {
                        PurchasePostUtil.getInstance().checkPurchases(context, purchase, new BillingCallbackChain() {
                            @Override
                            public void onPurchaseCompleted() {
                                requestLoginWithExpireCheck(
                                        activity,
                                        vipStatus
                                );
                            }

                            @Override
                            public void onRefresh() {
                                requestLoginWithExpireCheck(
                                        activity,
                                        vipStatus
                                );
                            }
                        });
                    } else {
                        requestLoginWithExpireCheck(activity,
                                vipStatus);
                    }
                }
            }

            @Override
            public void onFinished() {
                // The same 30-minute check, reached when no acknowledged purchase exists or the
                // query failed.
                if (Math.abs(System.currentTimeMillis() - SharedPrefs.getLong(
                        activity, "pay_config", "last_request_login_time", 0)
                ) < TimeUnit.MINUTES.toMillis(30)) {
                    boolean nowVipStatus = VipManager.getInstance().isVip(context);
                    if (vipStatus && !nowVipStatus) {
                        clearLoginStateAsync(activity);
                    }
                } else {
                    requestLoginWithExpireCheck(activity,
                            vipStatus);
                }
            }
        });
    }
    
    /**
     * 提交登录请求，并带上请求前的会员状态用于过期检测
     */
    private void requestLoginWithExpireCheck(Activity activity, boolean vipStatus) {
        Log.d(TAG, "loginRequestWithCheckExpire: ");
        // vipStatus is the status from before the purchase query, passed to loginInBackground
        // together with the stored Gmail and token.
        loginRequester.loginInBackground(
                context,
                userInfo.getGmail(),
                userInfo.getPurchaseToken(), vipStatus, new BillingCallbackChain() {
                    @Override
                    public void onPurchaseFailed() {
                        // The toast is shown only to a live Activity; with none, the failure
                        // produces no visible result.
                        if (activity != null && !activity.isFinishing()) {
                            ToastUtil.showToast(activity, AppResources.StringIds.google_account_switch_devices);
                        }
                    }

                    @Override
                    public void onPurchaseCancelled() {
                        // A cancelled result is treated like lost VIP: the VIP update is broadcast
                        // and the pay dialog is shown.
                        clearLoginStateAsync(activity);
                    }
                });
    }

    private void clearLoginStateAsync(Activity activity) {
        // A null or finishing Activity skips the clearing entirely, because the dialog needs a
        // live Activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posted to the main thread because the dialog is UI work and this method is reached from
        // billing and login callbacks.
        ThreadPoolManager.postMain(() -> clearLoginState(activity));
    }

    private static void clearLoginState(Activity activity) {
        // Order: the VIP update broadcast goes first, then the pay scene is set, then the pay
        // dialog opens.
        VipManager.getInstance().sendVipUpdateBroadcast(activity);
        PayState.setPayScene(9);
        PayDialogs.showPayDialog(activity, 4);
    }
    
    // ==================== 订阅查询 ====================

    /**
     * 查询当前订阅并保存订单信息
     */
    public void queryPurchases(BillingCallbackChain callback) {
        Log.d(TAG, "purchasesPost: ");
        BillingManager billingManager = BillingManager.getInstance();
        // The result arrives asynchronously; each branch below makes at most one callback call,
        // and with a null callback only the stored values change.
        billingManager.queryPurchasesAsync(new ResultCallback<Purchase.a_2>() {
            @Override
            public void onValue(@NonNull Purchase.a_2 purchaseResult) {
                if (BillingConnector.isOk(purchaseResult.a())) {
                    List<Purchase> purchases = purchaseResult.b();
                    Purchase purchase = null;
                    if (purchases != null && !purchases.isEmpty()) {
                        // Only the acknowledged purchase chosen by SkuManager counts; a list
                        // without one is handled like an empty list.
                        purchase = SkuManager.getInstance().findAcknowledgedPurchase(purchases);
                    }
                    if (purchase != null) {
                        // The VIP type is derived from the SKU type of b(), and the value of c()
                        // is stored as the purchase token.
                        UserInfoStore.saveGoogleVipType(context, SkuManager.getInstance().getSkuType(purchase.b()));
                        UserInfoStore.savePurchaseToken(context, purchase.c());
                        if (callback != null) {
                            callback.onPurchaseUpdated(purchase);
                        }
                    } else {
                        // With no purchase, VIP type 0 and a null token are stored, so any earlier
                        // values are overwritten.
                        UserInfoStore.saveGoogleVipType(context, 0);
                        UserInfoStore.savePurchaseToken(context, null);
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                    // The order id is set on the object UserInfoStore returns, to a() of the
                    // purchase or an empty string.
                    UserInfoStore.getUserInfo(context).setOrderId(purchase != null
                            ? purchase.a() : "");
                } else {
                    // A response that isOk rejects leaves the stored values untouched and only
                    // reports onFinished, as onError does below.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onError(@NonNull com.android.billingclient.api.e error) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }
    
}
