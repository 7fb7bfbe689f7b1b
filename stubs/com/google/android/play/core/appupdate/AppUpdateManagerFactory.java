/*
 * Stand-in for Google Play's in-app update library (a store service that is not rebuilt here).
 * With no store on this machine, the version on offer is the one installed, so no update is ever
 * available and callers take their fallback (the store page).
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
