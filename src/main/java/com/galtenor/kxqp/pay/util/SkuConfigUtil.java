/*
 * Fetches the product deployment config from the server and caches it both in a static field and
 * in SharedPreferences. querySku posts the encrypted common params, including country, on the IO
 * pool. The response is decrypted and parsed into a ResponseData of OrderDeployResponse. When the
 * code is 1 and data is present, and the new config does not equal the one from getConfig, it
 * replaces the cache, is passed to SkuManager and is saved. getConfig loads lazily from
 * preferences and falls back to an empty config, so it never returns null.
 */
package com.galtenor.kxqp.pay.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.app.main.core.ApiConfig;
import com.app.main.core.HttpClient;
import com.app.main.core.RequestEncoder;
import com.app.main.core.SharedPrefs;
import com.galtenor.kxqp.model.OrderDeployResponse;
import com.galtenor.kxqp.model.PayUiConfig;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SkuConfigUtil {

    /**
     * This process-wide cache stays null until getConfig runs or a query succeeds with a changed
     * config.
     */
    private static OrderDeployResponse orderDeployConfig;

    public static void querySku(Context context) {
        LogUtil.logInfo("SkuConfigUtil", "querySku: ");
        ThreadPoolManager.executeIo(() -> requestSku(context));
    }

    private static void requestSku(Context context) {
        JSONObject param = RequestParamUtil.getCommonParamsJsonWithCountry(context);
        String content = param.toString();
        LogUtil.logLong("SkuConfigUtil", "querySku: content = " + content);
        String encryptContent;
        try {
            encryptContent = RequestEncoder.encrypt(content);
            LogUtil.logInfo("SkuConfigUtil", "querySku encrypt: content = " + encryptContent);
        } catch (Exception e) {
            e.printStackTrace();
            // An encryption failure drops the request, and nothing is retried.
            return;
        }
        HttpClient.post(RequestParamUtil.buildUrl(ApiConfig.orderInfoUrl), encryptContent, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logInfo("SkuConfigUtil", "querySku onSuccess: response = " + response);
                ResponseData responseData = parseResponse(response);
                LogUtil.logInfo("SkuConfigUtil", "querySku parseResponse responseData = " + responseData);
                // An update requires code 1 and non-null data; anything else leaves the current
                // config untouched.
                if (responseData != null && responseData.code == 1 && responseData.data != null) {
                    OrderDeployResponse orderDeployResponse = (OrderDeployResponse) responseData.data;
                    // fillOriginJson runs first so the string saved below is not empty. getConfig
                    // supplies the cached or stored config, so an unchanged response skips the
                    // update.
                    if (!fillOriginJson(orderDeployResponse).equals(getConfig(context))) {
                        orderDeployConfig = (OrderDeployResponse) responseData.data;
                        SkuManager.getInstance().updateFromDeploy((OrderDeployResponse) responseData.data);
                        LogUtil.logInfo("SkuConfigUtil", "querySku: update config success");
                        // The origin JSON is stored as a string, which getConfig later parses back
                        // into an OrderDeployResponse.
                        saveSkuConfig(context,orderDeployResponse.originJson);
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                // A failed request keeps the existing cached and stored config.
                LogUtil.logInfo("SkuConfigUtil", "querySku onFailed: ");
            }
        });
    }

    @Nullable
    private static ResponseData<OrderDeployResponse> parseResponse(String response) {
        try {
            // The response is trimmed and then decrypted before JSON parsing, and any exception
            // along the way yields null.
            String content = RequestEncoder.decrypt(response.trim());
            LogUtil.logInfo("SkuConfigUtil", "querySku parseResponse content = " + content);
            Gson gson = new Gson();
            // The TypeToken keeps the generic argument, so data deserializes as
            // OrderDeployResponse, which the cast in onSuccess relies on.
            Type type = new TypeToken<ResponseData<OrderDeployResponse>>(){}.getType();
            return gson.fromJson(content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void saveSkuConfig(Context context, String config) {
        // This writes to the same preferences file and key that loadSkuConfig reads.
        SharedPrefs.putString3(context, "pay_config","sku_config_json", config);
    }

    /**
     * 取本地产品配置
     */
    public static String loadSkuConfig(Context context) {
        // Returns an empty string when nothing has been saved.
        return SharedPrefs.getString(context, "pay_config", "sku_config_json", "");
    }

    /**
     * Sets originJson to the serialized config only when it is empty, mutating and returning the
     * same object; a null config passes through unchanged.
     */
    public static OrderDeployResponse fillOriginJson(OrderDeployResponse config) {
        if (config != null) {
            if (TextUtils.isEmpty(config.originJson)) {
                config.originJson = JsonUtil.toJson(config);
            }
        }
        return config;
    }

    public static OrderDeployResponse getConfig(Context context) {
        // Only the first call reads preferences, and later calls return the cached object.
        if (orderDeployConfig == null) {
            OrderDeployResponse config = JsonUtil.fromJson(loadSkuConfig(context), OrderDeployResponse.class);
            if (config != null) {
                orderDeployConfig = config;
            } else {
                // Unreadable or absent stored JSON yields an empty config instead of null.
                orderDeployConfig = new OrderDeployResponse();
            }
            fillOriginJson(orderDeployConfig);
        }
        return orderDeployConfig;
    }

    public static PayUiConfig getPayUiConfig(Context context) {
        return getConfig(context).payUiConfig;
    }
}
