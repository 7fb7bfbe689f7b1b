// Stand-in for the Galdelia attribution SDK (not served). It keeps its own install id and
// opt-in state in SharedPreferences and answers attribution queries from that state: a connected
// install is attributed as organic unless the attribution it would receive from its server (the
// campaign fields) was handed in with receiveAttribution. Ad revenue events are counted, not sent.
package com.galdelia.android;

import android.content.Context;

import com.galdelia.android.params.GaldeliaParams;
import com.galdelia.android.store.SharedPrefsStore;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GaldeliaSDK {

    public enum AppStoreType { googleplay, amazon, other }

    /** Receives the attribution fields, or null when none are known yet. */
    public interface AttributionInfoCallback {
        void onSuccess(Map<String, String> data);
    }

    private static GaldeliaSDK instance;
    private static volatile Map<String, String> received;

    private final SharedPrefsStore store;
    private final GaldeliaParams params;
    private final String apiKey;
    private AppStoreType appStore = AppStoreType.other;
    private boolean connected;
    private boolean cacheEvents;
    private String customerUserId;
    private int adImpressions;

    private GaldeliaSDK(Context context, String apiKey) {
        this.store = new SharedPrefsStore(context.getApplicationContext());
        this.params = new GaldeliaParams(store);
        this.apiKey = apiKey;
    }

    public static synchronized GaldeliaSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new GaldeliaSDK(context, apiKey);
        return instance;
    }

    /** The attribution fields (ad_network, remote_campaign_id, campaign_name ...) the SDK's server would give this install. */
    public static void receiveAttribution(Map<String, String> fields) { received = new HashMap<>(fields); }

    public void setAppStore(AppStoreType type) { this.appStore = type; }

    public void optIn() { store.putBoolean("opt_in", true); }

    public void optOut() { store.putBoolean("opt_in", false); }

    public void setCacheEventSetting(boolean cache) { this.cacheEvents = cache; }

    public void setCustomerUserId(String userId) { this.customerUserId = userId; }

    /** Records the first connect time; the install counts as reported from then on. */
    public synchronized void connect() {
        connected = true;
        if (store.getLong("first_connect", 0L) == 0L) {
            store.putLong("first_connect", System.currentTimeMillis());
        }
    }

    public String getAnalyticsInstallationId() {
        return params.getAnalyticsInstallationID();
    }

    /** Answers on a background thread a moment later, as the SDK answers after its server call. */
    public void getAttributionInfo(AttributionInfoCallback callback) {
        boolean isConnected = connected;
        Map<String, String> data = null;
        if (isConnected) {
            data = new HashMap<>();
            data.put("ad_network", "organic");
            data.put("analytics_installation_id", getAnalyticsInstallationId());
            data.put("opt_in", String.valueOf(store.getBoolean("opt_in", false)));
            if (received != null) data.putAll(received);
        }
        Map<String, String> answer = data;
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            callback.onSuccess(answer);
        }, "galdelia-attribution").start();
    }

    public synchronized void eventAdImpression(String network, JSONObject data) { adImpressions++; }

    public synchronized void eventAdImpressionAdMob(Object adValue, Object ad) { adImpressions++; }

    public synchronized void eventAdImpressionAppLovin(Object maxAd) { adImpressions++; }

    public synchronized void eventAdImpressionIronSource(JSONObject json) { adImpressions++; }

    public synchronized void eventAdImpressionTopOn(Object atAdInfo) { adImpressions++; }
}
