/*
 * Reports a Google Play purchase to the order-check endpoint and reports the outcome through a
 * BillingCallbackChain. checkPurchases moves the work to the IO pool. buildAndPost either builds a
 * PurchaseBean from the given Purchase, or, when none is given, queries current purchases
 * asynchronously and continues from that callback. sendPurchasePost adds the bean to the common
 * request params, encrypts the JSON and posts it. A response code of 1 marks the token as posted
 * and calls onPurchaseCompleted, while a null bean, a failed request or any other code calls
 * onRefresh.
 */
package com.galtenor.kxqp.pay.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.ads.callback.BillingCallbackChain;
import com.app.main.core.ApiConfig;
import com.app.main.core.HttpClient;
import com.app.main.core.RequestEncoder;
import com.app.main.user.UserInfoStore;
import com.galtenor.kxqp.model.PurchaseBean;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.ResultCallback;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePostUtil {

    private final String defaultJson = "{ code:1,  data:success}";
    private static PurchasePostUtil instance;

    private PurchasePostUtil() {

    }

    /**
     * The lock on this lazy singleton makes concurrent first calls create only one shared
     * instance.
     */
    public static synchronized PurchasePostUtil getInstance() {
        if (instance == null) {
            instance = new PurchasePostUtil();
        }
        return instance;
    }

    /**
     * GooglePlay 购买状态查询
     */
    public void checkPurchases(Context context, Purchase purchase, BillingCallbackChain billingCallback) {
        Log.d("PurchasePostUtil", "purchasesCheck: ");
        // The whole build-and-post path runs on the IO pool, so the caller returns before any
        // query or request is made.
        ThreadPoolManager.executeIo(() -> buildAndPost(purchase, context, billingCallback));
    }

    /**
     * Receives the bean built after an asynchronous purchase query; it is null when no purchased
     * item was found.
     */
    public interface PurchaseCallback {
        void onResult(@Nullable PurchaseBean bean);
    }

    @Nullable
    private PurchaseBean buildPurchaseBean(Purchase purchase) {
        Log.d("PurchasePostUtil", "getPurchasesBean: ");

        if (purchase == null) {
            return null;
        }
        PurchaseBean bean = new PurchaseBean();
        // The value from b() is used both as the bean's product id and as the key for the SKU type
        // lookup.
        String productId = purchase.b();
        bean.setProductId(productId);
        bean.setPurchaseToken(purchase.c());
        bean.setSkuType(SkuManager.getInstance().getSkuType(productId));
        return bean;
    }

    @Nullable
    private PurchaseBean queryPurchaseBean(Purchase purchase, PurchaseCallback callback) {
        Log.d("PurchasePostUtil", "getPurchasesBean: ");

        // With no purchase given, this method returns null at once and delivers the bean later
        // through the callback, so a null return does not mean nothing was found.
        if (purchase == null) {
            BillingManager.getInstance().queryPurchasesAsync(new ResultCallback<Purchase.PurchasesResult>() {
                @Override
                public void onValue(@NonNull Purchase.PurchasesResult result) {
                    Log.d("PurchasePostUtil", "queryPurchase onResult: ");
                    if (callback != null) {
                        List<Purchase> list = result.getPurchasesList();
                        Purchase purchaseItem = null;
                        if (list != null && !list.isEmpty()) {
                            // A null or empty list leaves purchaseItem null, and buildPurchaseBean
                            // turns that into a null bean.
                            purchaseItem = SkuManager.getInstance().findPurchasedItem(list);
                        }
                        // A null bean is still forwarded, and sendPurchasePost then answers it
                        // with onRefresh.
                        callback.onResult(buildPurchaseBean(purchaseItem));
                    }
                }
            });
            return null;
        }
        return buildPurchaseBean(purchase);
    }

    private void handlePurchaseBean(Context context, BillingCallbackChain chain, PurchaseBean bean) {
        sendPurchasePost(context, bean, chain);
    }

    private void buildAndPost(Purchase purchase, Context context, BillingCallbackChain chain) {
        // This lambda runs only in the asynchronous-query branch, when no purchase was passed in.
        PurchaseBean purchaseBean = queryPurchaseBean(purchase, bean -> {
            handlePurchaseBean(context, chain, bean);
        });
        // A null here happens only when the query branch was taken and that callback will post, so
        // returning avoids a second post.
        if (purchaseBean == null) {
            return;
        }
        sendPurchasePost(context, purchaseBean, chain);
    }

    private void sendPurchasePost(Context context, PurchaseBean bean, BillingCallbackChain billingCallback) {
        Log.d("PurchasePostUtil", "purchasePostRequest: ");
        LogUtil.logInfo("PurchasePostUtil", "purchasePostRequest: beanList = " + bean);

        // A missing bean produces no request; the chain gets onRefresh instead.
        if (bean == null) {
            if (billingCallback != null) {
                billingCallback.onRefresh();
            }
            return;
        }

        JSONObject param = RequestParamUtil.getCommonParamsJson(context);
        // If either put throws, the exception is only printed and the request still goes out with
        // whatever fields were added.
        try {
            param.put("language", Locale.getDefault().getLanguage());
            param.put("purchase", new JSONObject(new Gson().toJson(bean)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = param.toString();
        LogUtil.logInfo("PurchasePostUtil", "purchasePostRequest: content = " + content);
        String encryptContent;
        try {
            // If encryption throws, the method returns without calling either onRefresh or
            // onPurchaseCompleted.
            encryptContent = RequestEncoder.encrypt(content);
            LogUtil.logInfo("PurchasePostUtil", "purchasePostRequest encrypt: content = " + encryptContent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpClient.post(RequestParamUtil.buildUrl(ApiConfig.checkOrderUrl), encryptContent, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logInfo("PurchasePostUtil", "purchasePostRequest onSuccess: response = " + response);
                // With no callback, even a successful response does not mark the token as posted.
                if (billingCallback == null) {
                    return;
                }
                try {
                    // The response is parsed directly as JSON, with no decryption step.
                    ResponseData responseData = new Gson().fromJson(response, ResponseData.class);
                    // Only code 1 counts as success; other codes and parse errors fall through to
                    // onRefresh below.
                    if (responseData != null && responseData.code == 1) {
                        //标记Token已经补单
                        UserInfoStore.markPurchaseTokenPosted(context, bean.getPurchaseToken());
                        billingCallback.onPurchaseCompleted();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                billingCallback.onRefresh();
            }

            @Override
            public void onFailed(String info) {
                Log.d("PurchasePostUtil", "purchasePostRequest onFailed: info = " + info);
                if (billingCallback == null) {
                    return;
                }
                // A failed request is reported the same way as a rejected one.
                billingCallback.onRefresh();
            }
        });
    }

}
