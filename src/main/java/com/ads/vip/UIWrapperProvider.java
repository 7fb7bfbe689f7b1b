/*
 * ContentProvider used as a command endpoint: callers reach it through call(), and it responds by
 * showing or hiding a dialog or a toast. call() only decodes the method name and the event bits,
 * then posts a what code to messageHandler. handleMessage does the UI work: 0 shows
 * AppAnimationDialog, 1 dismisses it, and 2 shows a long toast. The data methods are stubs that
 * return null or 0.
 */
package com.ads.vip;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.util.AppAnimationDialog;
import com.galtenor.kxqp.util.SafeLogger;

public class UIWrapperProvider extends ContentProvider {

    /**
     * Built with the no-argument Handler constructor while the provider is constructed, so it
     * binds to the main looper a provider is created on. call() can run on a binder thread, so UI
     * work is posted here rather than done inline.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    logMessage("start receive msg...");
                    AppAnimationDialog.getInstance().showDialog(getContext());
                    break;
                case 1:
                    logMessage("stop receive msg...");
                    AppAnimationDialog.getInstance().disMissDialog();
                    break;
                case 2: {
                    try {
                        Toast.makeText(getContext(), "Installation NOT allowed whthin the APP, Please install it from outside of the APP!", Toast.LENGTH_LONG)
                                .show();
                    } catch (Exception e) {
                    }
                }
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public Bundle call(@NonNull String method, @Nullable String arg,  @Nullable Bundle extras) {
        // Method names match exactly and are case-sensitive. Unknown names, and the two splash
        // names after their handling, fall through to super.call, which returns null.
        if (method.equals("method.splash.start")) {
            logMessage("start send msg...");
        }
        else if (method.equals("method.splash.stop")) {
            logMessage("stop send msg...");
            Message msg = messageHandler.obtainMessage(1, arg);
            messageHandler.sendMessage(msg);
        }
        else if (method.equals("method.uievent")){
            logMessage("start METHOD_UIEVENT...");
            return handleUiEvent(arg, extras);
        }
        return super.call(method, arg, extras);
    }

    private void logMessage(Object obj) {
        SafeLogger.log("UIWrapperProvider", "MSG:" + obj.toString());
    }

    /**
     * event is a bit mask read from the extras. Bit 8 is tested before bit 16, so a value of 24
     * takes the first branch. Both branches set result code 1 and queue the toast. Any other value
     * returns an empty Bundle.
     */
    private Bundle handleUiEvent(String channelKey, Bundle bundle) {
        final Bundle ret = new Bundle();
        final long event = bundle.getLong("extra.uievent.arg.event");

        if ((event & 8) != 0) {
            //installApk
            ret.putInt("extra.uievent.result.code", 1);
            // Pending what-2 messages are removed first, so at most one toast stays queued when
            // several requests arrive before the handler runs.
            messageHandler.removeMessages(2);
            Message msg = messageHandler.obtainMessage(2, channelKey);
            messageHandler.sendMessage(msg);
        } else if ((event & 16) != 0) {
            bundle.getString("extra.uievent.arg.1");
            bundle.getInt("extra.uievent.arg.2");
            ret.putInt("extra.uievent.result.code", 1);
            messageHandler.removeMessages(2);
            Message msg = messageHandler.obtainMessage(2, channelKey);
            messageHandler.sendMessage(msg);
        }
        return ret;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Returning true reports a successful start. Nothing else needs setting up, because the
     * handler is created as a field.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}
