/*
 * Forwards a named event with an attribute map to AppsFlyerWrapper on a TaskRunner task.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;

import com.common.lib.util.TaskRunner;
import com.common.lib.util.AppsFlyerWrapper;

import java.util.Map;

public class AppsFlyerUtil {
    public static void trackEvent(final Context context, final String event) {
    }

    /**
     * A null context queues nothing. The map is passed through as given.
     */
    public static void trackEvent(final Context context, final String event, final Map<String, Object> map) {
        if (context != null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        AppsFlyerWrapper.trackEvent(context, event, map);
                    }
                }
            });
        }
    }
}
