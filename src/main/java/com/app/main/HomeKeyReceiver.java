/*
 * Watches the broadcast sent when system dialogs close. When its reason extra names the home key
 * or the recent-apps key, it records this in an in-memory flag and persists isHome as true in the
 * permissionSp preferences.
 */
package com.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HomeKeyReceiver extends BroadcastReceiver {
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";
    private boolean homePressed = false;

    public boolean isHomePressed() {
        return homePressed;
    }

    public void setHomePressed(boolean homePressed) {
        this.homePressed = homePressed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonKey);
            // TextUtils.equals accepts null, so a broadcast without a reason matches neither
            // value.
            if (TextUtils.equals(reason, homeKeyValue) || TextUtils.equals(reason, recentAppsValue)) {
                homePressed = true;
                SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
                sp.edit().putBoolean("isHome", true).apply();
            }
        }
    }
}
