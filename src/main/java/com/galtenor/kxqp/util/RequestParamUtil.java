package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.app.main.AbTestHelper;
import com.app.main.user.UserInfoStore;
import com.galtenor.kxqp.util.locale.CountryUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamUtil {

    /**
     * The builder drops empty values, and uid is added only when it is non-empty. The
     * LinkedHashMap keeps insertion order, so the query string follows the order shown.
     */
    public static Map<String, Object> getCommonParams(Context context){
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder
                .put("aid", DeviceInfo.getSubscriberIdSafe(context))
                .put("imei", DeviceInfo.getDeviceImei(context))
                .put("imsi", DeviceInfo.getSubscriberId2(context))
                .put("pkgName", context.getPackageName())
                .put("manufacturer", DeviceInfo.getManufacturer())
                .put("brand", DeviceInfo.getBrand())
                .put("model", DeviceInfo.getModel())
                .put("device", DeviceInfo.getDeviceModel())
                .put("screen", DeviceInfo.getScreen(context))
                .put("compVer", AppInfoUtil.getCompVersion(context))
                .put("mainVer", AppInfoUtil.getMainVersion(context))
                .put("otaVer", AppInfoUtil.getOtaVersion(context))
                .put("chid", AppInfoUtil.getChid(context))
                .put("subchid", AppInfoUtil.getSubchid(context))
                .put("apiLevel", Build.VERSION.SDK_INT)
                .put("targetSdkVer", AppInfoUtil.getTargetSdkVersion(context))
                .put("vercode", AppInfoUtil.getVersionCode(context))
                .put("vername", AppInfoUtil.getVersionName(context))
                .put("abTestType", AbTestHelper.getAbTestType(context))
                .put("vipType", UserInfoStore.getVipType(context));

        String uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        if (!TextUtils.isEmpty(uid)){
            paramsBuilder.put("uid", uid);
        }
        return paramsBuilder.build();
    }

    public static JSONObject getCommonParamsJson(Context context){
        Map<String, Object> params = getCommonParams(context);
        return toJson(params);
    }

    /**
     * 公共参数拼接
     */
    public static Map<String, Object> getCommonParamsWithCountry(Context context){
        Map<String, Object> params = getCommonParams(context);
        // These go straight into the map and skip the builder's empty check. appendQuery later
        // skips null or empty values.
        params.put("countryCode", CountryUtil.getCountryCode(context));
        params.put("localeCountryCode", CountryUtil.getLocaleCountryCode());
        return params;
    }

    /**
     * 公共参数拼接
     */
    public static JSONObject getCommonParamsJsonWithCountry(Context context){
        Map<String, Object> params = getCommonParamsWithCountry(context);
        return toJson(params);
    }

    public static JSONObject toJson(Map<String, Object> map){
        JSONObject result = new JSONObject();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            try {
                result.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 拼接url后缀参数
     */
    public static String buildUrl(String baseUrl){
        Map<String, Object> params = new HashMap<>();
        return buildSignedUrl(baseUrl, params);
    }

    /**
     * 拼接url后缀参数，并附加 cipher_mode 参数
     */
    public static String buildSignedUrl(String baseUrl, Map<String, Object> params){
        // This changes the caller's map, so cipher_mode stays in params after the call.
        params.put("cipher_mode", "20220110");
        StringBuilder stringBuilder = appendQuery(baseUrl, params);
        return stringBuilder.toString();
    }

    /**
     * Keys and values are appended without URL-encoding. Empty keys and null or empty values are
     * skipped. Example: {a=1, b=""} gives base?a=1.
     */
    public static StringBuilder appendQuery(String baseUrl, Map<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        if (params != null){
            Set<String> keys = params.keySet();
            boolean first = true;
            for (String key : keys) {
                if (TextUtils.isEmpty(key)){
                    continue;
                }
                Object value = params.get(key);
                if (value == null || String.valueOf(value).length() == 0){
                    continue;
                }
                // first stays true through skipped entries, so '?' always goes before the first
                // pair actually written.
                if (first){
                    first = false;
                    stringBuilder.append("?");
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                } else {
                    stringBuilder.append("&");
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(value);
                }
            }
        }
        return stringBuilder;
    }

public static String buildUrlWithParams(String baseUrl, Map<String, Object> params){
  return appendQuery(baseUrl, params).toString();
}

  /**
     * 请求参数对象
     */
    static class ParamsBuilder {
        private Map<String, Object> params = new LinkedHashMap<>();

        public ParamsBuilder() {
        }

        /**
         * 添加请求参数，key 或 value 为空时忽略
         */
        public ParamsBuilder put(String key, Object value){
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(String.valueOf(value))){
                params.put(key, value);
            }
            return this;
        }

        /**
         * 构建请求参数
         */
        public Map<String, Object> build(){
            // This returns the live map, not a copy. Later puts by the caller, as in
            // getCommonParamsWithCountry, change it.
            return params;
        }
    }
}
