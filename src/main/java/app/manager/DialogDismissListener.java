package app.manager;

import android.content.Context;
import android.content.DialogInterface;

import com.tellatia.l6v.dragsort.Bit32InstallHelper;

/**
 * Forwards dismissal to Bit32InstallHelper.onDismissed with the flag array, context and listener from the
 * constructor. The array is shared, not copied.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final boolean[] resultFlags;
    public final Context context;
    private final Bit32InstallHelper.DismissListener listener;

    public DialogDismissListener(boolean[] flags, Context context, Bit32InstallHelper.DismissListener listener) {
        this.resultFlags = flags;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Bit32InstallHelper.onDismissed(this.resultFlags, this.context, this.listener, dialogInterface);
    }
}
