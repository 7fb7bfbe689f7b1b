/*
 * Fetches a remote feature-switch configuration at most once per two hours, persists it as JSON in
 * the "function_switch" preferences and serves it from an in-memory cache. requestFunctionSwitch
 * checks the throttle timestamp first. The IO pool then encrypts the common request parameters,
 * posts them and, on success, decrypts and parses the reply; a reply with code 1 and non-null data
 * goes to saveFunctionSwitch. Saving also re-rolls a persisted per-device sampling decision
 * whenever the umengSwitch part changes, and isUmengRandomOn reads that decision back.
 * getFunctionSwitch never returns null, falling back to a default object.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.app.main.core.ApiConfig;
import com.app.main.core.HttpClient;
import com.app.main.core.RequestEncoder;
import com.app.main.core.SharedPrefs;
import com.galtenor.kxqp.model.FunctionSwitchResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.UmengSwitch;
import com.google.gson.reflect.TypeToken;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FunctionSwitchUtil {
    /**
     * Filled lazily from preferences by getFunctionSwitch and replaced by saveFunctionSwitch. Null
     * means it has not been loaded yet.
     */
    private static FunctionSwitchResponse cache;

    private static void saveFunctionSwitch(Context context,
        @NonNull FunctionSwitchResponse functionSwitch) {
        // When the current config equals the new one, the method returns early. An unchanged reply
        // therefore neither rewrites preferences nor re-rolls the sampling decision.
        if (getFunctionSwitch(context).equals(functionSwitch)) {
            return;
        }

        // The comparison uses the previous umengSwitch, or a default one, before the cache is
        // overwritten below. This ordering is what lets a change be detected.
        if (!getUmengSwitch(context).equals(functionSwitch.umengSwitch)) {
            saveUmengRandom(context, functionSwitch.umengSwitch);
        }
        SharedPrefs.putString3(context, "function_switch",
            "function_switch_json", JsonUtil.toJson(functionSwitch));
        cache = functionSwitch;
        LogUtil.logInfo("FunctionSwitchUtil", "saveFunctionSwitch: update config success");
    }

    private static String loadFunctionSwitchJson(Context context) {
        return SharedPrefs.getString(context, "function_switch", "function_switch_json", "");
    }

    @NonNull
    public static FunctionSwitchResponse getFunctionSwitch(Context context) {
        if (cache == null) {
            // If parsing yields null, for example when nothing is stored yet, the check below
            // substitutes a default instance.
            cache = JsonUtil.fromJson(loadFunctionSwitchJson(context),
                new TypeToken<FunctionSwitchResponse>() {
                }.getType());
            if (cache == null) {
                cache = new FunctionSwitchResponse();
            }
        }
        return cache;
    }

    @NonNull
    public static UmengSwitch getUmengSwitch(Context context) {
        FunctionSwitchResponse functionSwitch = getFunctionSwitch(context);
        if (functionSwitch.umengSwitch != null) {
            return functionSwitch.umengSwitch;
        }
        return new UmengSwitch();
    }

    public static boolean isUmengOpen(UmengSwitch umengSwitch) {
        // Null, or any open value other than 2, counts as closed.
        return umengSwitch != null && umengSwitch.open == 2;
    }

    public static boolean isUmengRandomOn(Context context) {
        // A stored 2 means this device was sampled in. A stored 1 and the missing-key default 0
        // both read as off.
        return SharedPrefs.getInt(context, "function_switch", "umeng_random_on", 0) == 2;
    }

    public static void saveUmengRandom(Context context, UmengSwitch umengSwitch) {
        if (isUmengOpen(umengSwitch)) {
            Random random = new Random();
            // proportion works as a percentage because nextInt(100) returns 0 to 99. A proportion
            // of 30 turns sampling on for draws 0 to 29, which is 30 of 100 outcomes; 0 never
            // turns it on, and 100 or more always does.
            if (umengSwitch.proportion > random.nextInt(100)) {
                SharedPrefs.putInt2(context, "function_switch", "umeng_random_on", 2);
            } else {
                SharedPrefs.putInt2(context, "function_switch", "umeng_random_on", 1);
            }
        } else {
            // Removing the key makes isUmengRandomOn report off until an open switch is saved
            // again.
            SharedPrefs.remove2(context, "function_switch", "umeng_random_on");
        }
    }

    public static void requestFunctionSwitch(final Context context) {
        Log.d("FunctionSwitchUtil", "requestFunctionSwitch: ");
        long lastTime = SharedPrefs.getLong(context, "function_switch", "last_time", 0);
        // A gap of two hours or less skips the request. Math.abs also throttles when the stored
        // time lies in the future, such as after the device clock was moved back.
        if (Math.abs(System.currentTimeMillis() - lastTime) <= TimeUnit.HOURS.toMillis(2)) {
            LogUtil.logInfo("FunctionSwitchUtil", "requestFunctionSwitch: time limit");
            return;
        }

        ThreadPoolManager.executeIo(() -> doRequestFunctionSwitch(context));
    }

    private static void doRequestFunctionSwitch(Context context) {
        String content = RequestParamUtil.getCommonParamsJsonWithCountry(context).toString();
        LogUtil.logLong("FunctionSwitchUtil", "requestFunctionSwitch: content = " + content);
        try {
            // The assignment inside the log call replaces content with its encrypted form, and
            // that form is what gets posted. If encryption throws, no request is sent.
            LogUtil.logLong("FunctionSwitchUtil", "requestFunctionSwitch encrypt: content = "
                + (content = RequestEncoder.encrypt(content)));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        HttpClient.post(RequestParamUtil.buildUrl(ApiConfig.pluginRatioUrl), content,
            new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.logInfo("FunctionSwitchUtil",
                        "requestFunctionSwitch onSuccess: response = " + response);
                    // The throttle time is recorded on any HTTP success, before parsing. Even a
                    // reply that fails to decrypt or carries another code blocks new requests for
                    // two hours, while onFailed leaves the time unchanged so the next call
                    // retries.
                    SharedPrefs.putLong2(context, "function_switch", "last_time",
                        System.currentTimeMillis());
                    ResponseData<FunctionSwitchResponse> responseData = parseResponse(response);
                    LogUtil.logInfo("FunctionSwitchUtil", "requestFunctionSwitch parseConfig: response = " + responseData);
                    if (responseData != null && responseData.code == 1 && responseData.data != null) {
                        FunctionSwitchUtil.saveFunctionSwitch(context, responseData.data);
                    }
                }

                @Override
                public void onFailed(String tips) {
                    LogUtil.logInfo("FunctionSwitchUtil",
                        "requestFunctionSwitch onFailed: info = " + tips);
                }

                private ResponseData<FunctionSwitchResponse> parseResponse(String response) {
                    try {
                        // Any decryption or parsing exception returns null, which onSuccess treats
                        // as a reply to ignore.
                        String content = RequestEncoder.decrypt(response.trim());
                        LogUtil.logInfo("FunctionSwitchUtil",
                            "requestFunctionSwitch parseResponse content = " + content);
                        return JsonUtil.fromJson(content,
                            new TypeToken<ResponseData<FunctionSwitchResponse>>() {}.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
    }
}
