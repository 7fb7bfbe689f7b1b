/*
 * Defers a notification permission check from the moment a package is recorded until a later
 * resume. activeCheck stores the package name in DataStore while the one-time flag
 * activeNotificationEnd is false. resumeCheck, if a package is stored, sets the flag, clears the
 * package, runs the permission check for it, and records statistics and status for a grant or
 * refusal. Only after that does it call back. When AppContextHolder.en1 reports false, activeCheck
 * does nothing and resumeCheck calls back at once.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PrBuildUtil
import com.galtenor.kxqp.phone.AdaptationUtil
import com.galtenor.kxqp.sdk.StatisticsBuilder
import com.galtenor.kxqp.provider.AppContextHolder
import app.util.text.isFalse
object ActiveNotification {
    private const val TAG = "ActiveNotification"

    private val packageList =
        listOf("com.whatsapp", "com.whatsapp.w4b", "com.instagram.android", "com.facebook.katana", "com.facebook.orca")

    @JvmStatic
    fun activeCheck(context: Context, packageName: String) {
        if (AppContextHolder.en1(context).isFalse()) return
        val activeNotificationEnd = DataStore.activeNotificationEnd.value
        if (activeNotificationEnd.isFalse()) {
            // Each call overwrites the stored name, so only the last package recorded before a
            // resume is checked.
            DataStore.activePackageName.value = packageName
        }
    }

    @JvmStatic
    fun resumeCheck(context: Context, callback: () -> Unit) {
        // Every branch ends in calling callback; here it runs at once.
        if (AppContextHolder.en1(context).isFalse()) {
            callback()
            return
        }

        val activeNotificationEnd = DataStore.activeNotificationEnd.value
        if (activeNotificationEnd.isFalse() && DataStore.activePackageName.hasValue()) {
            // The flag is set and the package cleared before the check starts, so the check runs
            // at most once, and never again while the flag stays true.
            DataStore.activeNotificationEnd.value = true
            val pkg = DataStore.activePackageName.getOrDefault()
            DataStore.activePackageName.clear()

            PrBuildUtil.checkNotificationPermission(context, pkg) {
                LogUtil.d(TAG, "checkNotificationPermission: result = $it")
                // A grant or a refusal records the same event with sub key 4 or 5 and the package
                // as JSON; any other result is only logged.
                if (it.isGrant) {
                    StatisticsBuilder.getInstance()
                        .builder()
                        .setPriKey1(142000)
                        .setPriKey2(4)
                        .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", pkg).build())
                        .build(context)
                    AdaptationUtil.updateNotificationStatus(true)
                } else if (it.isRefuse) {
                    StatisticsBuilder.getInstance()
                        .builder()
                        .setPriKey1(142000)
                        .setPriKey2(5)
                        .setStringKey1(JsonFormateUtil.sBuilder().addElements("pkg", pkg).build())
                        .build(context)
                    AdaptationUtil.updateNotificationStatus(false)
                }
                // Runs after any result, granted or not.
                callback()
            }
        } else {
            // No package pending, or the check was already done: the caller continues immediately.
            callback()
        }
    }
}
