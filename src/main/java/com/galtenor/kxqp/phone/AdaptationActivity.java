/*
 * Shows a dialog inside its own Activity, passing the dialog params through a static map keyed by
 * launch time rather than through Intent extras. createLaunchIntent stores the params under the
 * current milliseconds and puts that key in the intent. onCreate removes the matching entry and
 * shows the dialog, or finishes when no entry matches.
 */
package com.galtenor.kxqp.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AdaptationActivity extends Activity {
    /**
     * An entry is removed only when its activity is created; entries for launches that never start
     * stay in the map.
     */
    private static final Map<Long, DialogParams> pendingCallbacks = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogParams params = takePendingCallback(getIntent());
        // No matching entry, for example a second creation from the same intent, closes the
        // activity at once.
        if (params == null) {
            finish();
        } else {
            AdaptationUtil.showDialogFromParams(this, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdaptationUtil.runResumeCallback();
    }

    public static Intent createLaunchIntent(Context context, @NonNull DialogParams params) {
        Intent intent = new Intent(context, AdaptationActivity.class);
        long timeStamp = System.currentTimeMillis();
        intent.putExtra("time_stamp", timeStamp);
        // NEW_TASK allows the intent to be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Two launches in the same millisecond share a key, so the later params replace the
        // earlier ones.
        pendingCallbacks.put(timeStamp, params);
        return intent;
    }

    private static DialogParams takePendingCallback(Intent intent) {
        long timeStamp = intent.getLongExtra("time_stamp", 0);
        // remove makes each params object usable once; an intent without the extra looks up key 0.
        return pendingCallbacks.remove(timeStamp);
    }
}
