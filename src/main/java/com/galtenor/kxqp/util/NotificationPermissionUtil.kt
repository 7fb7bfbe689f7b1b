/*
 * Defers the notification permission prompt. A package name is queued while the prompt has not yet
 * been shown. requestNotificationPermission later asks for access once, records the outcome as a
 * stat event and a dialog status, and then continues. When the feature flag is off, both calls
 * only continue.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PermissionRequester
import com.galtenor.kxqp.phone.PermissionDialogManager
import app.illustration.FeatureFlags
import app.util.text.isTrue
import stat.StatReporter

object NotificationPermissionUtil {
    private val socialPackages = listOf(
        "com.whatsapp",
        "com.whatsapp.w4b",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca"
    )

    @JvmStatic
    fun savePendingPackage(context: Context, packageName: String) {
        if (!FeatureFlags.isEnabledStatic(context)) return
        if (!DataStore.notificationPermissionRequested().value.isTrue()) {
            DataStore.pendingNotificationPackage().put(packageName)
        }
    }

    @JvmStatic
    fun requestNotificationPermission(context: Context, onNext: () -> Unit) {
        if (!FeatureFlags.isEnabledStatic(context)) {
            onNext()
            return
        }
        // The permission is requested only once, for the first package that was queued
        if (!DataStore.notificationPermissionRequested().value.isTrue()
            && DataStore.pendingNotificationPackage().isSet()
        ) {
            // Marked as requested and the queue cleared before the result arrives, so later calls
            // go straight to onNext even if this prompt is dismissed.
            DataStore.notificationPermissionRequested().put(true)
            val pkg = DataStore.pendingNotificationPackage().get()
            DataStore.pendingNotificationPackage().clear()
            PermissionRequester.requestPackageAccess(context, pkg) { result ->
                if (result.isGrant) {
                    // Event 142000 uses type 4 for a grant and type 5 for a refusal. A result that
                    // is neither sends nothing and leaves the dialog status alone.
                    StatReporter.getInstance().newEvent().setId(142000)
                        .setType(4).setParams(
                            JsonBuilder.createInitialized().put("pkg", pkg).toJsonString()
                        ).build().send(context)
                    PermissionDialogManager.updateNotificationStatus(true)
                } else if (result.isRefuse) {
                    StatReporter.getInstance().newEvent().setId(142000)
                        .setType(5).setParams(
                            JsonBuilder.createInitialized().put("pkg", pkg).toJsonString()
                        ).build().send(context)
                    PermissionDialogManager.updateNotificationStatus(false)
                }
                // onNext runs for every result, so the caller's flow continues whatever the user
                // chose.
                onNext()
            }
        } else {
            onNext()
        }
    }
}
