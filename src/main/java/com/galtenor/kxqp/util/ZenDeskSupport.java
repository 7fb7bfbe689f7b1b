/*
 * Connects the app to the Zendesk Support SDK. init configures the SDK on an IO thread with an
 * anonymous identity and two user fields. The show methods then open the request list, a new
 * request or the help center, each with a fresh configuration whose custom fields carry app,
 * device, order and recent-app details. The recently used package lives in a static field backed
 * by SharedPreferences. init returns before the setup has run, and the screens depend on that
 * setup having finished.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.SpManager;
import app.version.DeviceInfo2;
import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.ProviderStore;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.SupportEngine;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;
import zendesk.support.requestlist.RequestListActivity;

public class ZenDeskSupport {
    /**
     * Memory copy of the recently used package; it stays empty until setRecentApp is called or
     * getRecentApp loads it from the zendesk_config preferences.
     */
    private static String recentAppPackage;
    //初始化token和appId
    private static final String APP_ID = "YOUR_ZENDESK_CLIENT_ID";
    private static final String ACCESS_TOKEN = "";
    private static final String ZENDESK_SUB_DOMAIN = "helpdesk.example";

    /**
     * 自定义字段的id，用于工单反馈，key是自定义字段的英文简称，value是自定义字段id
     */
    private static final Map<String, Long> customFieldIds = new HashMap<String, Long>() {{
        put("version_code", 360049621994L);
        put("version_name", 360050599033L);
        put("os_version", 360049621974L);
        put("model", 360050599013L);
        put("uuid", 360050481074L);
        put("recent_app", 360049357433L);
        put("recent_app_version", 360050481054L);
        put("transaction_id", 360049622014L);
        put("country", 1500009985761L);
    }};

    public static void init(Context context) {
        Log.d("ZenDeskUtil", "init: ");
        ThreadPoolManager.executeIo(() -> {
            initZendesk(context);
        });
    }

    /**
     * Support is initialised last, after the core SDK has its identity and user fields.
     */
    private static void initZendesk(Context context) {
        Zendesk.INSTANCE.init(context, "https://" + ZENDESK_SUB_DOMAIN,
                ACCESS_TOKEN, APP_ID);
        Identity identity = new AnonymousIdentity();
        Zendesk.INSTANCE.setIdentity(identity);
        Map<String, String> userFieldMap = new HashMap<>();
        userFieldMap.put("brand", DeviceInfo.getBrand());
        // Channel and sub-channel are joined by a hyphen, so channel gp and sub-channel 01 give
        // gp-01.
        userFieldMap.put("channel_id", AppInfoUtil.getChannel(context) + "-" + AppInfoUtil.getSubChannel(context));
        setUserFields(userFieldMap);
        Support.INSTANCE.init(Zendesk.INSTANCE);

        LogUtil.logDebug("ZenDeskUtil", "init: end");
    }

    private static void setUserFields(Map<String, String> info) {
        ProviderStore store = Zendesk.INSTANCE.provider();
        // Without a provider store the user fields are skipped silently; both callback outcomes
        // are only logged.
        if (store == null) {
            return;
        }
        store.userProvider().setUserFields(info, new ZendeskCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                LogUtil.logDebug("ZenDeskUtil", "onSuccess: ");
            }

            @Override
            public void onError(ErrorResponse error) {
                LogUtil.logDebug("ZenDeskUtil", "onError: ");
            }
        });
    }

    public static void showRequestList(Context context) {
        RequestListActivity.builder()
                .show(context, buildRequestConfig(context));
    }

    public static void showRequest(Context context) {
        // 提交工单
        RequestActivity.builder()
                .show(context, buildRequestConfig(context));

    }

    public static void showHelpCenter(Context context) {
        HelpCenterActivity.builder()
                .withEngines(SupportEngine.engine())
                .show(context, buildRequestConfig(context));
    }

    /**
     * Built anew on each open, so the fields reflect the state at that moment. The recent app's
     * PackageInfo is looked up only for a non-empty name, and its version falls back to "" when
     * none is found; transaction_id reads order_id from user_info, also defaulting to "".
     */
    private static Configuration buildRequestConfig(Context context) {
        String recentApp = getRecentApp(context);
        PackageInfo recentAppInfo = null;
        if (!TextUtils.isEmpty(recentApp)) {
            recentAppInfo = AppUtil.getPackageInfo(context, getRecentApp(context));
        }
        return new RequestConfiguration.Builder().withCustomFields(Arrays.asList(
                new CustomField(customFieldIds.get("version_code"), "" + AppInfoUtil.getVersionCode(context)),
                new CustomField(customFieldIds.get("version_name"), AppInfoUtil.getVersionName(context)),
                new CustomField(customFieldIds.get("os_version"), DeviceInfo.getOsVersionName()),
                new CustomField(customFieldIds.get("model"), DeviceInfo.getModel()),
                new CustomField(customFieldIds.get("uuid"), InitHelper.getUqid(context)),
                new CustomField(customFieldIds.get("recent_app"), recentApp),
                new CustomField(customFieldIds.get("recent_app_version"), recentAppInfo != null ? recentAppInfo.versionName : ""),
                new CustomField(customFieldIds.get("transaction_id"), SpManager.getSpString(context, "user_info", "order_id", "")),
                new CustomField(customFieldIds.get("country"), DeviceInfo2.getCountry()))
        ).config();
    }

    public static void setRecentApp(Context context, String packageName) {
        recentAppPackage = packageName;
        // Also persisted, so getRecentApp can restore the value after the static field is lost,
        // for example in a new process.
        SpManager.putSpString(context, "zendesk_config", "recent_app_package_name", packageName);
    }

    public static String getRecentApp(Context context) {
        // Storage is read only while the memory value is null or empty; with nothing stored the
        // result is "".
        if (TextUtils.isEmpty(recentAppPackage)) {
            recentAppPackage = SpManager.getSpString(context, "zendesk_config", "recent_app_package_name", "");
        }
        return recentAppPackage;
    }
}
