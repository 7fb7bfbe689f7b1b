// Stand-in for Google Play services' App Set ID API (not served). The ID is made once per install
// and kept in this stand-in's own preferences file; its scope is the app (1).
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
