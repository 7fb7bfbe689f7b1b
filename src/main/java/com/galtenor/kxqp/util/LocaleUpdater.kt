/*
 * Applies a locale override for one package in one user. It acts only for com.android.chrome, and
 * only when DeviceInfo2 reports a locale whose country is CN and whose language is ZH. In that
 * case it reads the package's current locale string with PlatformBridge.queryStringA and passes
 * "en_US" to PlatformBridge.checkPermissionFor. Any other package, a null locale, or another
 * country or language returns without a bridge call.
 */
package com.galtenor.kxqp.util

import app.manager.PlatformBridge
import app.version.DeviceInfo2
import java.util.Locale

object LocaleUpdater {

    private fun buildUidMessage(uid: Int, packageName: String): String {
        return "checkToUpdateLocale: uid = $uid packageName = $packageName"
    }

    private fun buildLocaleMessage(locale: Locale): String {
        return "checkToUpdateLocale: locale = $locale"
    }

    private fun buildLocaleChangeMessage(locale: String, newLocale: String): String {
        return "checkToUpdateLocale: $locale -> $newLocale"
    }

    /**
     * Chrome 在国家为CN、语言为中文时，将其locale修改为US。
     */
    fun checkToUpdateLocale(userId: Int, packageName: String) {
        val uidMessage = { buildUidMessage(userId, packageName) }
        if (packageName != "com.android.chrome") return
        val locale = DeviceInfo2.getLocale()
        if (null == locale) return
        val localeMessage = { buildLocaleMessage(locale) }
        // Both codes are uppercased with Locale.ROOT, so "cn" or "Zh" still match regardless of
        // the default locale's casing rules.
        val country = locale.country.uppercase(Locale.ROOT)
        if (country == "CN") {
            val language = locale.language.uppercase(Locale.ROOT)
            if (language == "ZH") {
                // runCatching swallows any exception from either bridge call, so a failure leaves
                // things unchanged and the caller sees no error.
                runCatching {
                    val localeStr = PlatformBridge.getInstance().queryStringA(userId, packageName)
                    val newLocale = Locale.US.toString()
                    val changeMessage = { buildLocaleChangeMessage(localeStr, newLocale) }
                    PlatformBridge.getInstance().checkPermissionFor(userId, packageName, newLocale)
                }
            }
        }
    }
}
