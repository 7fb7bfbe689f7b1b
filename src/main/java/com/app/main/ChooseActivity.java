/*
 * Shows the choose layout over the device wallpaper, then closes itself half a second after it
 * resumes or after it gets the package's finish_choose broadcast. finishScheduled keeps more than
 * one delayed finish from being queued. onNewIntent and onDestroy clear it. The receiver is
 * registered in onCreate and unregistered in onDestroy, so each created instance registers it
 * exactly once.
 */
package com.app.main;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.top.R;

public class ChooseActivity extends BaseActivity {
    private static String TAG = "ChooseActivity";
    private Activity activity;
    /**
     * Set when a delayed finish message is queued. The handler never clears it; only onNewIntent
     * and onDestroy do.
     */
    private boolean finishScheduled = false;
    private boolean destroyed = false;

    /**
     * Message 1 finishes the activity unless it is already finishing. The log line runs even when
     * activity is null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (activity != null) {
                    if (!ChooseActivity.this.activity.isFinishing()) {
                        ChooseActivity.this.activity.finish();
                    }
                }
                Log.d(TAG, "finish_choose MSG_FINISH");
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.d(TAG, "onCreate");
        // The receiver rebuilds this same package-derived action string and compares it, so the
        // two must stay the same.
        String finishChooseAction = getPackageName() + ".action.finish_choose";
        IntentFilter intentFilter = new IntentFilter(finishChooseAction);
        registerReceiver(finishReceiver, intentFilter);
        finishScheduled = false;

        View view = ResourceUtil.inflateLayout(activity, R.layout.choose_activity);
        setContentView(view);

        Drawable background = null;
        // If reading the wallpaper throws, the error is swallowed and the view falls back to a
        // gray background.
        try {
            background = WallpaperManager.getInstance(activity).getDrawable();
        } catch (Exception e) {
        }
        if (background != null) {
            view.setBackground(background);
        } else {
            view.setBackgroundColor(Color.GRAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // destroyed stays true, so a broadcast that arrives late cannot queue a finish on a
        // torn-down instance.
        finishScheduled = false;
        Log.d(TAG, "onDestroy");
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the flag lets the next onResume queue a fresh finish when the instance is
        // reused.
        finishScheduled = false;
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // On the first resume this queues the finish for 500 ms later; later resumes add nothing
        // until the flag is cleared.
        if (!finishScheduled) {
            finishScheduled = true;
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String finishChooseAction = context.getPackageName() + ".action.finish_choose";
            if (finishChooseAction.equals(action)) {
                // The same 500 ms delay is queued, unless a finish is already pending or the
                // activity is destroyed.
                if (!finishScheduled && !destroyed) {
                    Log.d(TAG, "finish_choose");
                    finishScheduled = true;
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        };
    };

}
