package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore

/** Counts the apps added to the home and keeps the time of the last add. */
object AppAddRecorder {
    @JvmStatic
    fun record() {
        val prefs = DataStore.appContext.getSharedPreferences("app_add_record", Context.MODE_PRIVATE)
        prefs.edit()
            .putInt("add_count", prefs.getInt("add_count", 0) + 1)
            .putLong("last_add_time", System.currentTimeMillis())
            .apply()
    }
}
