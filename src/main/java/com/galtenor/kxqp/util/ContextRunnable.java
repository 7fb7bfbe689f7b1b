/*
 * Runnable that asks AssistantPermissionHelper to request permission for the stored context,
 * passing null as the callback.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

public final class ContextRunnable implements Runnable {
    public final Context context;

    public ContextRunnable(Context context, AssistantPermissionHelper.DismissCallback dismissCallback) {
        this.context = context;
    }

    @Override
    public final void run() {
        AssistantPermissionHelper.requestPermission(context, null);
    }
}
