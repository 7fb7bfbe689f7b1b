/*
 * Listens for system broadcasts that mark a move to the home screen or recent apps, sets a
 * preference flag and may log one analytics event. Close-dialog broadcasts count only for the
 * reasons "fs_gesture", "homekey" and "recentapps". The gesture-view action counts without any
 * reason check.
 */
package com.tellatia.l6v.dragsort

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ad.cache.ActivityTracker
import app.bi.EventTracker
import com.galtenor.kxqp.datastore.DataStore

class HomeKeyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        StringBuilder().append("onReceive: action = ").append(action)
        if (intent.action ==
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS
        ) { // 点击Home键广播
            val reason =
                intent.getStringExtra("reason")
            StringBuilder().append("onReceive: reason = ").append(reason)
            // A close-dialog broadcast with no reason extra is ignored.
            if (reason != null) {
                when (reason) {
                    "fs_gesture", "homekey", "recentapps" -> handleHomeKey(
                        context
                    )

                    else -> {}
                }
            }
        } else if (intent.action ==  // 全面屏手势操作回Home键广播
            "com.android.systemui.recents.action.SHOW_GESTURE_VIEW"
        ) {
            handleHomeKey(context)
        }
    }

    private fun handleHomeKey(context: Context) {
        val sp =
            context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE)
        if (!sp.getBoolean("isHome", false)) {
            sp.edit().putBoolean("isHome", true).apply()
        }
        // getAndSet(false) reads the pending flag and clears it in one call, so one press logs the
        // event and later presses log nothing until the flag is set again.
        if (DataStore.homeBackPending().getAndSet(false)) {
            val message = { "handlerHomeOrRecent: " }
            val activityInfo = ActivityTracker.currentActivity
            EventTracker.trackWithParams("home_back") {
                mapOf(
                    "type" to "有效",
                    "top_activity" to activityInfo?.className.toString()
                )
            }
        }
    }
}
