/*
 * Tags the TTAdSdk ad manager with mediation info before handing it out.
 */
package com.galtenor.kxqp.ads.pangle.config;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class PangleConfig {

    public static String buildMediationInfo() {
        // If any JSON call throws, this empty string is what gets returned and then passed to
        // setData.
        String result = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject info1 = new JSONObject();
            info1.putOpt("name", "mediation");
            info1.putOpt("value", "admob");
            array.put(info1);
            JSONObject info2 = new JSONObject();
            info2.putOpt("name", "adapter_version");
            info2.putOpt("value", "1.4.0");
            array.put(info2);
            // Produces a two-element array such as [{"name":"mediation","value":"admob"}, ...],
            // with the adapter version as the second entry.
            result = array.toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static TTAdManager initAdManager() {
        TTAdSdk.getAdManager().setData(buildMediationInfo());
        return TTAdSdk.getAdManager();
    }
}
