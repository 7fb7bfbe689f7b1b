/*
 * Defers a notification-permission request in two steps. recordSocialPackage remembers a package
 * name in DataStore. A later checkNotificationPermission consumes that name, requests the
 * permission, reports the outcome and turns the PhoneSettings notification switch on or off. Both
 * steps do nothing while CloneStatus is disabled. checkNotificationPermission calls onNext on
 * every path, either directly or from the permission result callback.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.permission.PermissionChecker
import com.galtenor.kxqp.phone.PhoneSettings
import app.util.text.isTrue
import s7.CloneStatus
import w2.PermissionStatistics

object SocialAppPermissions {

    private val socialAppPackages = listOf(
        "com.whatsapp",
        "com.whatsapp.w4b",
        "com.instagram.android",
        "com.facebook.katana",
        "com.facebook.orca"
    )

    @JvmStatic
    fun recordSocialPackage(context: Context, packageName: String) {
        if (!CloneStatus.isEnabled(context)) return

        val isNotificationPermissionEnd = DataStore.activeNotificationEnd.value

        // A package is stored only while activeNotificationEnd is true; otherwise the name is
        // dropped.
        if (isNotificationPermissionEnd.isTrue()) {
            DataStore.activePackageName.set(packageName)
        }
    }

    @JvmStatic
    fun checkNotificationPermission(context: Context, onNext: () -> Unit) {
        if (!CloneStatus.isEnabled(context)) {
            onNext()
            return
        }

        val isNotificationPermissionEnd = DataStore.activeNotificationEnd.value

        if (isNotificationPermissionEnd.isTrue() && DataStore.activePackageName.isSet()) {
            DataStore.activeNotificationEnd.set(true)
            val activePackage = DataStore.activePackageName.get()
            // Clearing the name before the check means each recorded package triggers one request.
            // A second call finds activePackageName unset and goes straight to onNext.
            DataStore.activePackageName.clear()

            PermissionChecker.checkNotificationPermission(context, activePackage) { result ->
                when {
                    result.isGranted -> {
                        PermissionStatistics.getInstance()
                            .newEvent()
                            .setEventId(142000)
                            .setEventType(4)
                            .setParams(StatParams.create().put("pkg", activePackage).build())
                            .report(context)
                        PhoneSettings.setNotificationEnabled(true)
                    }
                    result.isDenied -> {
                        PermissionStatistics.getInstance()
                            .newEvent()
                            .setEventId(142000)
                            .setEventType(5)
                            .setParams(StatParams.create().put("pkg", activePackage).build())
                            .report(context)
                        PhoneSettings.setNotificationEnabled(false)
                    }
                }
                onNext()
            }
        } else {
            onNext()
        }
    }
}
