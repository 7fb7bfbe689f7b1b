/*
 * Fixed switches that ignore any context given. A, B and E always return false, and
 * `isEnabledStatic` and D always return true.
 */
package app.illustration

import android.content.Context

object FeatureFlags {

    fun isFeatureA(context: Context): Boolean {
        return false
    }

    fun isFeatureB(context: Context): Boolean {
        return false
    }

    fun isFeatureE(): Boolean {
        return false
    }

    @JvmStatic
    fun isEnabledStatic(context: Context?): Boolean {
        return true
    }

    fun isFeatureD(context: Context): Boolean {
        return true
    }
}
