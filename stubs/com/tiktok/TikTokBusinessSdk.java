// Stand-in for the TikTok Business SDK (not served): keeps its config, its started state and the
// events it is given in this process; nothing is sent.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

public final class TikTokBusinessSdk {
    private static TTConfig config;
    private static boolean started;
    private static final List<TTBaseEvent> events = new ArrayList<>();

    private TikTokBusinessSdk() {
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        final Context context;
        final String accessToken;
        String appId;
        String ttAppId;
        boolean autoStart = true;

        public TTConfig(Context context, String accessToken) {
            this.context = context;
            this.accessToken = accessToken;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig disableAutoStart() {
            this.autoStart = false;
            return this;
        }
    }

    public static synchronized void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        if (ttConfig == null || ttConfig.accessToken == null || ttConfig.accessToken.isEmpty()) {
            if (callback != null) callback.fail(1, "access token missing");
            return;
        }
        config = ttConfig;
        started = ttConfig.autoStart;
        if (callback != null) callback.success();
    }

    public static synchronized void startTrack() {
        if (config != null) started = true;
    }

    /** Events are kept only once tracking has started, as the SDK drops them before. */
    public static synchronized void trackTTEvent(TTBaseEvent event) {
        if (started) events.add(event);
    }
}
