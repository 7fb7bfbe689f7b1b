// Stand-in for the Singular SDK's SingularConfig (not served): the settings given to
// Singular.init.
package com.singular.sdk;

import android.content.Intent;

import java.util.Map;

public class SingularConfig {
    /** Receives the install's attribution fields. */
    public interface SingularDeviceAttributionHandler {
        void onSingularDeviceAttributionReceived(Map<String, Object> attributionData);
    }

    /** Receives the deep link of the launching intent. */
    public interface SingularLinkHandler {
        void onResolved(Object params);
    }

    final String apiKey;
    final String secret;
    SingularDeviceAttributionHandler attributionHandler;
    SDIDAccessorHandler sdidHandler;
    String customUserId;
    Intent linkIntent;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        this.attributionHandler = handler;
        return this;
    }

    public SingularConfig withSdidAccessorHandler(SDIDAccessorHandler handler) {
        this.sdidHandler = handler;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.linkIntent = intent;
        return this;
    }

    public SingularConfig withCustomUserId(String id) {
        this.customUserId = id;
        return this;
    }
}
