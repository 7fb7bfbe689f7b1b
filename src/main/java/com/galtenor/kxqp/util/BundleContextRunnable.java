/*
 * Wraps an AppInitializer.init call with a captured bundle and context so it can be executed later
 * as a Runnable.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Bundle;

public final class BundleContextRunnable implements Runnable {
    public final Bundle bundle;
    public final Context context;

    public BundleContextRunnable(Bundle bundle, Context context, AppInitializer.InitCallback initCallback) {
        this.bundle = bundle;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Passes null as the init callback, whatever callback was given to the constructor.
        AppInitializer.init(bundle, context, null);
    }
}
