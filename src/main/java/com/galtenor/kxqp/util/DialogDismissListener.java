/*
 * Binds a dialog's dismissal to values captured when the listener was built; because the
 * checkedItems array is held by reference, any changes made to it before dismissal are what
 * handleDismiss receives.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * On dismiss, forwards the callback, checked flags, context and dialog to
 * AppInitializer.handleDismiss.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final boolean[] checkedItems;
    public final Context context;
    private final AppInitializer.InitCallback initCallback;

    public DialogDismissListener(AppInitializer.InitCallback initCallback, boolean[] checkedItems, Context context) {
        this.checkedItems = checkedItems;
        this.context = context;
        this.initCallback = initCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppInitializer.handleDismiss(initCallback, checkedItems, context, dialogInterface);
    }
}
