package com.galtenor.app.util

import analytics.AnalyticsClient
import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PermissionManager
import com.galtenor.kxqp.phone.PhoneDeviceHelper
import app.illustration.FeatureFlags
import extensions.BooleanUtil

object NotificationPermUtil {
    private val socialPackages = listOf(
        "com.whatsapp",
        "com.whatsapp.w4b",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca"
    )

    @JvmStatic
    fun addPendingPackage(context: Context, packageName: String) {
        // With the feature flag off nothing is queued, so a later enable finds no pending package.
        if (!FeatureFlags.isEnabled(context)) return
        // Packages are queued only until the permission has been requested once; afterwards this
        // is a no-op.
        if (BooleanUtil.isNotTrue(DataStore.notificationPermissionRequested().value)) {
            DataStore.pendingNotificationPackage().put(packageName)
        }
    }

    @JvmStatic
    fun checkAndRequestPermission(context: Context, onNext: () -> Unit) {
        if (!FeatureFlags.isEnabled(context)) {
            onNext()
            return
        }
        // The permission is requested only once, for the first package that was queued
        if (BooleanUtil.isNotTrue(DataStore.notificationPermissionRequested().value)
            && DataStore.pendingNotificationPackage().contains()
        ) {
            // The flag is set before the request, so any later call, including one made while the
            // prompt is open, goes straight to onNext.
            DataStore.notificationPermissionRequested().put(true)
            val pkg = DataStore.pendingNotificationPackage().get()
            // The pending entry is cleared up front; pkg keeps the value for the event params.
            DataStore.pendingNotificationPackage().remove()
            PermissionManager.requestNotificationPermission(context, pkg) { result ->
                if (result.isGranted()) {
                    AnalyticsClient.getInstance().newEvent().setEventId(142000)
                        .setAction(4).setParams(
                            ParamsBuilder.create().put("pkg", pkg).build()
                        ).send(context)
                    PhoneDeviceHelper.setNotificationGranted(true)
                } else if (result.isDenied()) {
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
