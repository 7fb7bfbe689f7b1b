/*
 * Answers feature checks with constants that ignore the context. isAvailable and isSupported
 * always return true; isPaused, isBlocked and isOverseas always return false.
 */
package app.manager

import android.content.Context

object FeatureGate {
    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        return true
    }

    fun isSupported(context: Context): Boolean = true

    fun isOverseas(): Boolean = false

    fun isPaused(context: Context): Boolean {
        return false;
    }

    fun isBlocked(context: Context): Boolean = false
}
