package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * On dismiss, forwards the checked flags, context and dialog to AppInitializer.handleDismiss with
 * a null callback.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final boolean[] checkedItems;
    public final Context context;

    public DialogDismissListener(AppInitializer.InitCallback initCallback, boolean[] checkedItems, Context context) {
        this.checkedItems = checkedItems;
        this.context = context;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppInitializer.handleDismiss(null, checkedItems, context, dialogInterface);
    }
}
