/*
 * Bundles the matched rule, the package name and both callbacks so checkToShowDialog can pass them
 * through AdaptationActivity.createIntent, after which showDialogFromParams opens the permission
 * dialog from them.
 */
package com.galtenor.kxqp.phone;

import androidx.annotation.NonNull;

import com.ads.callback.CancelCallback;
import com.ads.callback.ContinueCallback;

class DialogParams {

    @NonNull
    final PermissionRule rule;

    @NonNull
    final String packageName;

    @NonNull
    final ContinueCallback callback;

    @NonNull
    final CancelCallback canceledListener;

    DialogParams(@NonNull PermissionRule rule, @NonNull String packageName,
                 @NonNull ContinueCallback callback, @NonNull CancelCallback canceledListener) {
        this.rule = rule;
        this.packageName = packageName;
        this.callback = callback;
        this.canceledListener = canceledListener;
    }

}
