/*
 * Answers cross-process Bundle calls and relays an "assistant_call" request to a provider owned by
 * another package. That provider's authority is the package name from AssistantHelper plus a fixed
 * provider suffix. call() dispatches on the method name. callAssistant wraps invokeAssistant,
 * which gets a client through acquireClient, sends the command Bundle and turns the outcome into a
 * boolean under "extra.assistantcall.result". The query, insert, update, delete and getType
 * overrides do no work.
 */
package com.galtenor.kxqp.util;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class ConnectAssistanceProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Only these two method names put keys in the reply; any other method, or the SMS one with
        // null extras, returns an empty Bundle.
        if (TextUtils.equals("assistant_call", method)) {
            // Reports whether the relay went through, under the same key that callers of this
            // provider read.
            result.putBoolean("extra.assistantcall.result", callAssistant(getContext(), true));
        } else if (extras != null && TextUtils.equals("method.sms.permission", method)) {
            // isGranted defaults to true when absent and is only logged; the reply always says
            // show is false.
            boolean isGranted = extras.getBoolean("isGranted", true);
            Log.d("PlatSdkHelper", "call: " + extras.getString("pkg") + "\t" + isGranted);
            result.putBoolean("show", false);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static boolean callAssistant(Context context, boolean fetchBack) {
        // The lambda is a single retry: if the first attempt finds no client or throws inside the
        // client call, a second attempt without a fallback runs.
        Bundle result = invokeAssistant(context, () -> callAssistantInternal(context, fetchBack), fetchBack);

        // A null result or one lacking the key counts as false; for example, two throwing attempts
        // leave an empty Bundle, so this returns false.
        return result != null && result.getBoolean("extra.assistantcall.result");
    }

    /**
     * Passing a null fallback ends the chain, so callAssistant makes at most two attempts.
     */
    private static Bundle callAssistantInternal(Context context, boolean fetchBack) {
        return invokeAssistant(context, null, fetchBack);
    }

    private static Bundle invokeAssistant(Context context, AssistantFallback fallback, boolean fetchBack) {
        Bundle bundle = new Bundle();
        Bundle extras = new Bundle();
        // The command sent to the remote side is an empty argument list plus a fixed command
        // number.
        extras.putSerializable("extra.assistantcall.args", new ArrayList());
        extras.putInt("extra.assistantcall.cmd", 0x70000000);
        ContentProviderClient contentProviderClient = acquireClient(context);
        if (contentProviderClient == null) {
            Log.d("PlatSdkHelper", "call: null authority " + fallback);
            // With no client the fallback still runs, but its result is dropped and false is
            // reported.
            if (fallback != null) {
                fallback.handle();
            }
            bundle.putBoolean("extra.assistantcall.result", false);
        } else {

            // ContentProviderClient.call exists only from API 17, so older systems report false
            // without calling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Bundle reply = contentProviderClient.call("assistant_call", "", extras);
                    if (reply != null) {
                        Log.d("PlatSdkHelper", "call: extra.assistantcall.result\t" + reply.get("extra.assistantcall.result"));
                    }
                    // Success means only that the call did not throw; the remote reply's own
                    // result value is logged but not used.
                    bundle.putBoolean("extra.assistantcall.result", true);
                } catch (Exception e) {

                    Log.e("PlatSdkHelper", "call: " + e);
                    // Released here because the early return skips the release at the end of this
                    // branch.
                    contentProviderClient.release();

                    if (fallback != null) {
                        return fallback.handle();
                    }
                    return bundle;
                }
            } else {
                bundle.putBoolean("extra.assistantcall.result", false);
            }
            contentProviderClient.release();
        }
        return bundle;
    }

    private static ContentProviderClient acquireClient(Context context) {
        try {
            String authority = getAuthority(context);
            // The target authority joins the package name and a fixed provider class name with a
            // colon.
            authority = authority + ":com.galtenor.kxqp.app.assist.AssistantProvider";
            ContentProviderClient contentProviderClient;
            // The unstable client, available from API 16, is used when possible; older systems use
            // the plain acquire call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(authority);
            } else {
                contentProviderClient = context.getContentResolver().acquireContentProviderClient(authority);
            }
            // One identical second attempt is made if the first returns null; a null from both is
            // returned as is.
            if (contentProviderClient == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(authority);
                } else {
                    contentProviderClient = context.getContentResolver().acquireContentProviderClient(authority);
                }
            }
            return contentProviderClient;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAuthority(Context context) {

        return AssistantHelper.getAssistant32PackageName(context);
    }

    /**
     * Supplies an alternative result Bundle; invokeAssistant calls it when no client exists or
     * when the remote call throws.
     */
    public interface AssistantFallback {
        Bundle handle();
    }
}
