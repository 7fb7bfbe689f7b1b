// Stand-in for the Singular attribution SDK (not served). It keeps the config it is given and
// answers from its own state: on init it hands out a device id (SDID) made once per install, and
// an attribution for an install it has no campaign for (organic). Revenue and tokens are kept,
// not sent.
package com.singular.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Singular {
    private static SingularConfig config;
    private static boolean trackingOptIn;
    private static String fcmToken;
    private static final List<SingularAdData> revenues = new ArrayList<>();

    private Singular() {
    }

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("singular_sdk", Context.MODE_PRIVATE);
        String sdid = prefs.getString("sdid", null);
        if (sdid == null) {
            sdid = UUID.randomUUID().toString();
            prefs.edit().putString("sdid", sdid).apply();
        }
        if (singularConfig.sdidHandler != null) singularConfig.sdidHandler.sdidReceived(sdid);
        if (singularConfig.attributionHandler != null) {
            Map<String, Object> attribution = new HashMap<>();
            attribution.put("network", "Organic");
            attribution.put("custom_user_id", singularConfig.customUserId);
            singularConfig.attributionHandler.onSingularDeviceAttributionReceived(attribution);
        }
        return true;
    }

    public static synchronized void trackingOptIn() {
        trackingOptIn = true;
    }

    public static synchronized void setFCMDeviceToken(String token) {
        fcmToken = token;
    }

    public static synchronized void adRevenue(SingularAdData data) {
        revenues.add(data);
    }

    /** The ad revenue recorded so far, oldest first. */
    public static synchronized List<SingularAdData> getAdRevenues() {
        return new ArrayList<>(revenues);
    }
}
