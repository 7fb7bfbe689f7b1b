package com.ads.device;

import android.content.Context;

import com.galtenor.kxqp.util.base.AppInfoBase;

public class AppInfoUtil extends AppInfoBase {

    public static int getTargetSdkVersion(Context ctx) {
        // A null context yields 0 instead of throwing.
        if (ctx == null) return 0;
        return ctx.getApplicationInfo().targetSdkVersion;
    }
}
