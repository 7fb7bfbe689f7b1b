/*
 * Reads the target SDK level from a context's application info, and returns 0 when the context is
 * null.
 */
package com.ads.device;

import android.content.Context;

import app.version.VersionStore;

public class AppInfoUtil extends VersionStore {

    public static int getTargetSdkVersion(Context ctx) {
        if (ctx == null) return 0;
        return ctx.getApplicationInfo().targetSdkVersion;
    }
}
