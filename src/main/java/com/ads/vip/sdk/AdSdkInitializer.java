/*
 * Static setup helpers for ad SDKs. Three factories each build a default AdRequest.
 * configureAdColonyGdpr sets AdColony options, and initAllSdks starts AppLovin on the IO pool and
 * Pangle on the main thread so neither blocks the caller. initAdSdks ignores its context and only
 * configures AdColony.
 */
package com.ads.vip.sdk;

import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * 广告SDK初始化管理类
 *
 */
public final class AdSdkInitializer {

    /**
     * 创建 AdRequest 实例，封装 AdRequest.Builder().build()
     * @return AdRequest 实例
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * 创建 AdRequest 实例
     * @return AdRequest 实例
     */
    public static AdRequest createAdRequestFallback() {
        return new AdRequest.Builder().build();
    }

    /**
     * 创建 AdRequest 实例
     * @return AdRequest 实例
     */
    public static AdRequest createAdRequestDefault() {
        return new AdRequest.Builder().build();
    }

    /**
     * 配置 AdColony 的 GDPR 设置
     *
     * @param context Application Context
     */
    public static void initAdSdks(Context context) {
        configureAdColonyGdpr();
    }
    /**
     * 初始化 AppLovin 与 Pangle SDK
     *
     * @param context 应用上下文
     */
    public static void initAllSdks(Context context) {
        Log.d("WaterFall", "initSdk: ");
        // Both tasks are queued and the method returns at once, so the end log prints before
        // either SDK is set up; the two run on different threads in no fixed order.
        ThreadPoolManager.executeIo(() -> initAppLovinAsync(context));
        ThreadPoolManager.postMain(() -> initPangleAsync(context));
        Log.d("WaterFall", "initSdk end");
    }

    /**
     * 异步初始化AppLovin（内部方法）
     */
    private static void initAppLovinAsync(Context context) {
        initAppLovin(context);
        Log.d("WaterFall", "initSdk thread end");
    }

    /**
     * 异步初始化Pangle（内部方法）
     */
    private static void initPangleAsync(Context context) {
        initPangle(context);
    }

    private static void initPangle(Context context) {
        // Multi-process support is off, and COPPA and GDPR are both passed as 0.
        boolean supportMultiProcess = false;
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("<PANGLE_APP_ID>")
                .supportMultiProcess(supportMultiProcess)
                .coppa(0)
                .setGDPR(0)
                .build());
    }
    /**
     * 初始化 AppLovin SDK 并设置用户同意
     */

    public static void initAppLovin(Context context){
        // AppLovin SDK 初始化
        Log.d("WaterFall", "initAppLovin: ");
        AppLovinSdk.initializeSdk(context);
        // Consent is set after initializeSdk is called and marks the user as consenting.
        AppLovinPrivacySettings.setHasUserConsent(true,context);
    }

    public static void configureAdColonyGdpr() {
        // AdColony隐私设置（GDPR）
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // The same GDPR key is written first as a boolean and then as the string "1", followed by
        // the b(true) call.
        appOptions.a("GDPR", true);
        appOptions.a("GDPR", "1");
        appOptions.b(true);
    }

}
