/*
 * Sends named analytics events, optionally with a parameter bundle, by handing each one to the IO
 * thread pool. The worker creates one shared analytics instance on first use and reuses it for
 * every later event.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {
    private static FirebaseAnalytics analytics;

    public static void logEvent(Context context, String eventName) {
        logEventWithParams(context, eventName, null);
    }

    public static void logEventWithParams(Context context, String name, Bundle bundle) {
        try {
            // Only an exception thrown while submitting the task is caught here. The event itself
            // is logged later, on the pool thread.
            ThreadPoolManager.executeIo(() -> logEventInternal(context, name, bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logEventInternal(Context context, String name, Bundle bundle) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        analytics.logEvent(name, bundle);
    }
}
