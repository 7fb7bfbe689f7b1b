/*
 * Groups callbacks for force-stop, package-change, package-removal and blocked-activity events,
 * keyed by user id and package name. Alongside them are fixed lists of two package names and four
 * activity class names. Every method body is empty, so calling any of them changes no state.
 */
package com.galtenor.kxqp.util

import android.content.Context

/**
 * WhatsApp 相关回调，目前均无实际处理
 */
object WhatsAppHelper {

    private val whatsAppPackages = listOf("com.whatsapp", "com.whatsapp.w4b")
    private val blockedActivities = listOf(
        "com.whatsapp.registration.parole.CustomRegistrationBlockActivity",
        "com.whatsapp.loginfailure.LogoutMessageActivity",
        "com.whatsapp.userban.ui.BanAppealActivity",
        "com.whatsapp.registration.app.parole.CustomRegistrationBlockActivity"
    )

    fun forceStopPackage(uid: Int, packageName: String) {
        runCatching { }
    }

    fun onPackageChanged(uid: Int, packageName: String) {
        // no-op
    }

    fun onActivityBlocked(context: Context, uid: Int, packageName: String?, className: String?) {
        // no-op
    }

    fun onPackageRemoved(uid: Int, packageName: String) {
        // no-op
    }
}
