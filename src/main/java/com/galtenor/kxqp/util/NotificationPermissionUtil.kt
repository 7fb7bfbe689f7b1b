package com.galtenor.kxqp.util

import analytics.AnalyticsClient
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PermissionRequester
import com.galtenor.kxqp.phone.PhoneDeviceHelper
import app.illustration.FeatureFlags
import app.util.text.isTrue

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
        // With the feature flag off nothing is queued, so a later enable finds no pending package.
        if (!FeatureFlags.isEnabledStatic(context)) return
        // Packages are queued only until the permission has been requested once; afterwards this
        // is a no-op.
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
            && DataStore.pendingNotificationPackage().contains()
        ) {
            // The flag is set before the request, so any later call, including one made while the
            // prompt is open, goes straight to onNext.
            DataStore.notificationPermissionRequested().put(true)
            val pkg = DataStore.pendingNotificationPackage().get()
            // The pending entry is cleared up front; pkg keeps the value for the event params.
            DataStore.pendingNotificationPackage().remove()
            PermissionRequester.requestPackageAccess(context, pkg) { result ->
                if (result.isGrant) {
                    AnalyticsClient.getInstance().newEvent().setEventId(142000)
                        .setAction(4).setParams(
                            ParamsBuilder.create().put("pkg", pkg).build()
                        ).send(context)
                    PhoneDeviceHelper.setNotificationGranted(true)
                } else if (result.isRefuse) {
                    AnalyticsClient.getInstance().newEvent().setEventId(142000)
                        .setAction(5).setParams(
                            ParamsBuilder.create().put("pkg", pkg).build()
                        ).send(context)
                    PhoneDeviceHelper.setNotificationGranted(false)
                }
                // onNext runs on every result, but only granted or denied results send an event
                // and record device state.
                onNext()
            }
        } else {
            onNext()
        }
    }
}
