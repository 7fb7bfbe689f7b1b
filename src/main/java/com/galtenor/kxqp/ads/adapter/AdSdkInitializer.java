/*
 * Builds AdMob ad requests that carry per-network extras for the AppLovin custom events and the
 * AdColony adapter, and starts four ad network SDKs. initSdk queues the four setup methods as one
 * TaskRunner background task, so they run one after another in a fixed order off the caller's
 * thread, and initSdk returns before any of them finish. The three request builders share no state
 * with the setup methods and differ only in the custom event class and zone id string they attach.
 */
package com.galtenor.kxqp.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.admob.award.TaskRunner;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdRequest;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.b.x;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSdkInitializer {
    /**
     * Wraps one zone id under the "zone_id" key; addCustomEventExtrasBundle hands this bundle to
     * the named custom event class. A null id is stored as a null value.
     */
    public static Bundle createZoneBundle(String zoneId) {
        Bundle bundle = new Bundle();
        bundle.putString("zone_id", zoneId);
        return bundle;
    }

    /**
     * Each call builds a fresh request, and the AppLovin extras are keyed to the interstitial
     * custom event class, so the banner custom event never sees this zone id.
     */
    public static AdRequest buildInterstitialRequest() {
        return new AdRequest.Builder()
                .addCustomEventExtrasBundle(AppLovinCustomEventInterstitial.class, createZoneBundle("YOUR_APPLOVIN_INTERSTITIAL_ZONE_ID"))
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.a())
                .build();
    }

    public static AdRequest buildBannerRequest() {
        Log.d("WaterFall", "buildBannerAdRequest: ");
        return new AdRequest.Builder()
                .addCustomEventExtrasBundle(AppLovinCustomEventBanner.class, createZoneBundle("YOUR_APPLOVIN_BANNER_ZONE_ID"))
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.a())
                .build();
    }

    /**
     * Same as buildBannerRequest except for the second zone id string and the missing log line.
     */
    public static AdRequest buildSecondaryBannerRequest() {
        return new AdRequest.Builder()
                .addCustomEventExtrasBundle(AppLovinCustomEventBanner.class, createZoneBundle("YOUR_APPLOVIN_BANNER_ZONE_ID_2"))
                .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.a())
                .build();
    }

    /**
     * 初始化当前广告渠道
     */
    public static void initSdk(final Context context){
        Log.d("WaterFall", "initSdk: ");
        // The four setups run in this order inside one task, so the "initSdk end" log can print
        // before any of them. An exception thrown by one setup ends the task and skips the setups
        // after it.
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                initAppLovin(context);
                initAdColony(context);
                initInMobi(context);
                initIronSource(context);
                Log.d("WaterFall", "initSdk thread end");
            }
        });
        Log.d("WaterFall", "initSdk end");
    }

    private static void initAdColony(Context context) {
        Log.d("WaterFall", "initAdColony: ");
        AdColonyAppOptions options = AdColonyMediationAdapter.getAppOptions();
        options.a("1");
        options.a(true);
        AdColonyBundleBuilder.a(true);
        AdColonyBundleBuilder.b(true);
        // The AdColony options and builder flags above are set for any Context, but the final
        // AdColony call runs only when the caller passed an Activity.
        if (context instanceof Activity) {
            com.adcolony.sdk.AdColony.a((Activity) context,
                    "YOUR_ADCOLONY_APP_ID",
                    "YOUR_ADCOLONY_ZONE_ID_1",
                    "YOUR_ADCOLONY_ZONE_ID_2");
        }
    }

    public static void initAppLovin(Context context){
        Log.d("WaterFall", "initAppLovin: ");
        AppLovinSdk.initializeSdk(context);
        // Consent is passed as true here, for the same context that was just initialized.
        AppLovinPrivacySettings.setHasUserConsent(true, context);
    }

    public static void initInMobi(Context context){
        Log.d("WaterFall", "initInMobi: ");
        InMobiSdk.init(context, "YOUR_INMOBI_ACCOUNT_ID");
        // The consent object carries gdpr_consent_available true and gdpr "1". If a put throws,
        // the trace is printed and the object, possibly only partly filled, is still passed to
        // updateGDPRConsent.
        JSONObject consentObject = new JSONObject();

        try {
            consentObject.put("gdpr_consent_available", true);

            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Provide user consent for sdk
        InMobiConsent.updateGDPRConsent(consentObject);
    }

    private static void initIronSource(Context context){
        Log.d("WaterFall", "initIronSource: ");
        // The first call needs an Activity and is skipped for other contexts, while the second
        // call runs for every context.
        if (context instanceof Activity) {
            x.a((Activity)context, "YOUR_IRONSOURCE_APP_KEY");
        }
        x.a(true);
    }
}
