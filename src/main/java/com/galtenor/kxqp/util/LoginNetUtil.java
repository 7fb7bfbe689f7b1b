/*
 * Sends the account login request and applies its result. The work moves onto an IO thread. There
 * the common request parameters gain the token, the order id and a login type, and the JSON is
 * encrypted and posted to the login endpoint. A response with code 1 is stored through
 * UserInfoStore. It may force a logout when the server reports a device switch for a returning
 * user, and after a completed payment it reports a cancelled purchase if the user is still not
 * VIP. Once the post returns, on success or failure, the optional callback receives
 * onQueryComplete last.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ads.callback.BillingCallbackChain;
import com.app.main.common.ApiConfig;
import com.app.main.CryptoUtil;
import com.app.main.common.HttpClient;
import com.app.main.SharedPrefsHelper;
import com.app.main.user.UserInfoStore;
import com.app.main.common.vip.VipManager;
import com.galtenor.kxqp.model.LoginResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * 登录请求
 */
public class LoginNetUtil {
    private static LoginNetUtil instance;

    private LoginNetUtil() {

    }

    /**
     * Lazily creates the single instance under the class lock; the object keeps no state of its
     * own.
     */
    public static synchronized LoginNetUtil getInstance() {
        if (instance == null) {
            instance = new LoginNetUtil();
        }
        return instance;
    }

    /**
     * Plain login passes payCompleted as false, so the post-payment VIP check below is skipped.
     */
    public void login(Context context, String token, String orderId, @Nullable BillingCallbackChain callback) {
        loginInBackground(context, token, orderId, false, callback);
    }

    public void loginInBackground(Context context, String token, String orderId, boolean payCompleted, @Nullable BillingCallbackChain callback) {
        Log.d("ZMLoginNetUtil", "loginRequest: ");
        ThreadPoolManager.executeIo(() -> doLoginRequest(context, token, orderId, callback, payCompleted));
    }

    private void doLoginRequest(Context context, String token, String orderId, BillingCallbackChain callback, boolean payCompleted) {
        // Type is 2 when a login status is already stored for the user and 1 otherwise; only type
        // 2 can trigger the device-switch logout below.
        boolean isOldUser = UserInfoStore.getUserInfo(context).getZmLoginStatus();
        int type = isOldUser ? 2 : 1;

        JSONObject json = RequestParamUtil.getCommonParamsJsonWithCountry(context);
        String requestEncrypt = null;
        try {
            json.put("gmail", token);
            json.put("purchaseToken", orderId);
            json.put("type", type);

            String content = json.toString();
            LogUtil.logDebug("ZMLoginNetUtil", "loginRequest: content length = " + content.length());
            requestEncrypt = CryptoUtil.encrypt(content);
            LogUtil.logDebug("ZMLoginNetUtil", "loginRequest encrypt: content = " + requestEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        HttpClient.post(RequestParamUtil.buildUrl(ApiConfig.loginUrl), requestEncrypt, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logDebug("ZMLoginNetUtil", "onSuccess: response = " + response);
                ResponseData<LoginResponse> responseData = null;
                try {
                    Gson gson = new Gson();
                    responseData = gson.fromJson(response, new TypeToken<ResponseData<LoginResponse>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logDebug("ZMLoginNetUtil", "parseConfig: response = " + responseData);
                if (responseData != null && responseData.code == 1) {
                    if (responseData.data != null) {
                        // On a device switch the account is logged out and the callback hears
                        // onPurchaseFailed, but handling continues: the response is still saved,
                        // the time recorded and onQueryComplete sent, so the callback gets both
                        // calls in that order.
                        if (type == 2 && responseData.data.deviceSwitch == 1) {
                            AccountLoginManager.getInstance(context).logout();
                            if (callback != null) {
                                callback.onPurchaseFailed();
                            }
                        }

                        UserInfoStore.saveLoginResponse(context, responseData.data);
                        // VIP status is read only after the new login data has been stored; with
                        // payCompleted true and no VIP, onPurchaseCancelled comes before
                        // onQueryComplete.
                        if (payCompleted) {
                            boolean vip = VipManager.getInstance().isVip(context);
                            if (!vip) {//支付完成后登录仍不是vip，则回调取消支付
                                if (callback != null) {
                                    callback.onPurchaseCancelled();
                                }
                            }
                        }
                    }
                    // Written for every code 1 response, even one whose data is null.
                    SharedPrefsHelper.putLong(context, "pay_config", "last_request_login_time", System.currentTimeMillis());
                }
                if (callback != null) {
                    callback.onQueryComplete();
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("ZMLoginNetUtil", "onFailed: info = " + info);
                if (callback != null) {
                    callback.onQueryComplete();
                }
            }
        });
    }
}
