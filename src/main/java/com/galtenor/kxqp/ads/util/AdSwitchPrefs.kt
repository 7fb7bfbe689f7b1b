/*
 * Opens two private SharedPreferences files, adSwitcher and adSwitcherTime, from the application
 * context held by AppContextHolder, once when the object is first used.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.provider.AppContextHolder

object AdSwitchPrefs {
    private val context: Context = AppContextHolder.getInstance().getApplication()
    val adSwitcherPrefs: SharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
    val adSwitcherTimePrefs: SharedPreferences = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
}
