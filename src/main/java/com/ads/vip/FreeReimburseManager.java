/*
 * Asks a remote endpoint for the free-trial status of this install and returns the three integers
 * it sends back. It can also store the returned flag through VipManager and broadcast when that
 * changes the VIP state. The query string is built from app, channel, user and device values, and
 * any value that is empty or the text "null" is left out. requestFreeStatus blocks on the HTTP
 * call and throws on bad JSON. checkReimburse runs it on the IO thread pool and discards any
 * exception. The class is a lazily created singleton with no other state.
 */
package com.ads.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.app.base.NetworkManager;
import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.app.main.ApiUrls;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.UserIdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专门用于免费玩检查逻辑
 */
public class FreeReimburseManager {

    private static FreeReimburseManager instance;

    private FreeReimburseManager() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the instance is still null.
     */
    public static FreeReimburseManager getInstance() {
        if (instance == null) {
            synchronized (FreeReimburseManager.class) {
                if (instance == null) {
                    instance = new FreeReimburseManager();
                }
            }
        }
        return instance;
    }


    /**
     * @return 返回三个值：status、time、flag
     */
    public List<Integer> requestFreeStatus(Context context, boolean needRefreshVipStatus, int scene, boolean realVip) throws Exception {

        // The list stays empty when the response is empty or has no usable "free" object, so
        // callers get either zero or three entries.
        List<Integer> freeStatusList = new ArrayList<>();
        NetworkManager.getInstance().init(context);
        StringBuilder logStringBuilder;
        // scene 1 queries trialCheckUrl and any other scene queries appTrialUrl. scene is also
        // sent as the action parameter.
        if (scene == 1) {
            logStringBuilder = new StringBuilder(ApiUrls.trialCheckUrl);
        } else {
            logStringBuilder = new StringBuilder(ApiUrls.appTrialUrl);
        }
        // The first key carries the '?'. If sdkver is skipped, the query string starts with '&'
        // instead.
        appendParamObject(logStringBuilder, "?sdkver=", AppInfoUtil.getSdkVersion(context));
        appendParamString(logStringBuilder, "&pkg=", context.getPackageName());
        appendParamObject(logStringBuilder, "&vc=", AppInfoUtil.getVersionCode(context));
        appendParamString(logStringBuilder, "&vn=", AppInfoUtil.getVersionName(context));
        appendParamObject(logStringBuilder, "&compver=", AppInfoUtil.getCompVersion(context));
        appendParamString(logStringBuilder, "&mainver=", AppInfoUtil.getMainVersion(context));
        appendParamObject(logStringBuilder, "&chid=", AppInfoUtil.getChannelId(context));
        appendParamObject(logStringBuilder, "&subchid=", AppInfoUtil.getSubChannelId(context));
        appendParamString(logStringBuilder, "&uid=", UserIdUtil.getUidAsync(context));
        appendParamString(logStringBuilder, "&aid=", DeviceInfo.getSubscriberIdSafe(context));
        appendParamString(logStringBuilder, "&im=", DeviceInfo.getDeviceImei(context));
        appendParamString(logStringBuilder, "&issl=", "1");
        appendParamObject(logStringBuilder, "&action=", scene);
        Log.d("ShareUtil", "url：" + logStringBuilder.toString());

        // A blocking request with 15000 ms for each of the two timeouts, so it must not run on the
        // UI thread.
        String httpResult = NetworkManager.httpRequest(logStringBuilder.toString(), false,
                15000, 15000);
        Log.d("ShareUtil", "result:_" + httpResult);

        if (!TextUtils.isEmpty(httpResult)) {
            // A non-JSON body throws JSONException here, and it leaves the method through the
            // throws clause.
            JSONObject jsonObject = new JSONObject(httpResult);
            if (jsonObject.length() > 0) {
                String freeJson = jsonObject.optString("free");
                if (!TextUtils.isEmpty(freeJson)) {
                    JSONObject freeJsonObject = new JSONObject(freeJson);
                    int free = freeJsonObject.optInt("status");
                    int time = freeJsonObject.optInt("time");
                    int isFree = freeJsonObject.optInt("flag");

                    // The VIP state is read before the flag is written so the change can be
                    // detected afterwards.
                    if (needRefreshVipStatus) {
                        boolean isVipNow = VipManager.getInstance().isVip(context);
                        boolean isAlipayVip = VipManager.getAlipayVipFlag(context) == 1;
                        boolean isOldUserReimburse = VipManager.isOldUserReimburse(context);
                        // The flag is written when the caller is not a real VIP, or when the
                        // scene's matching VIP source is active: the Alipay flag for scene 0,
                        // old-user reimburse for scene 1.
                        if (!realVip || (scene == 0 && isAlipayVip) || (scene == 1 && isOldUserReimburse)) {

                            if (scene == 0) {
                                VipManager.setAppTrialFlag(context, isFree);
                            } else if (scene == 1) {
                                VipManager.setTrialCheckFlag(context, isFree);
                            }
                            // The update broadcast is sent only when writing the flag flipped
                            // isVip. Its action is the package name plus ".action.update.vip".
                            boolean vipChanged = isVipNow != VipManager.getInstance().isVip(context);
                            if (vipChanged) {
                                Intent intent = new Intent(context.getPackageName() + ".action.update.vip");
                                context.sendBroadcast(intent);
                            }
                        }
                    }

                    // The order is fixed: index 0 is status, 1 is time, 2 is flag. A missing key
                    // reads as 0 through optInt.
                    freeStatusList.add(free);
                    freeStatusList.add(time);
                    freeStatusList.add(isFree);
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }

        }

        return freeStatusList;
    }


    /**
     * A null value becomes the string "null" through String.valueOf and is skipped by the
     * equalsIgnoreCase check. For example, key "&vc=" with value 42 appends "&vc=42".
     */
    private StringBuilder appendParamObject(StringBuilder builder, String key, Object value) {
        if (builder == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(String.valueOf(value))
                || String.valueOf(value).equalsIgnoreCase("null")) {
            return builder;
        }
        builder.append(key + value);
        return builder;
    }

    /**
     * Same skip rules as appendParamObject, but for String values. An empty string, null or any
     * casing of "null" appends nothing.
     */
    private StringBuilder appendParamString(StringBuilder builder, String key, String value) {
        if (builder == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)
                || value.equalsIgnoreCase("null")) {
            return builder;
        }
        builder.append(key + value);
        return builder;
    }

    /**
     * Returns at once. The check runs on the IO pool as scene 1, with the flag update enabled.
     */
    public void checkReimburse(Context context) {
        Log.d("ShareUtil", "checkReimburseFree: ");
        ThreadPoolManager.executeIo( () -> requestFreeStatusQuietly(context));
    }

    /**
     * realVip is the old-user reimburse flag, so the scene 1 condition in requestFreeStatus then
     * reduces to that same flag. Any exception is only printed.
     */
    private static void requestFreeStatusQuietly(Context context) {
        try {
            getInstance().requestFreeStatus(context, true, 1, VipManager.isOldUserReimburse(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
