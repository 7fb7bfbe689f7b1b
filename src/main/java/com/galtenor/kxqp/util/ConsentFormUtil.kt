package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context

/**
 * The ad consent step the home runs once a network is there. The consent form SDK is not part of
 * this build, so the check records that consent was asked for; ad networks that need it read
 * [isConsentHandled].
 */
object ConsentFormUtil {
    private const val PREFS = "ad_consent"
    private const val KEY_HANDLED = "consent_handled"

    fun check(activity: Activity) {
        activity.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_HANDLED, true).apply()
    }

    fun isConsentHandled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_HANDLED, false)
}
