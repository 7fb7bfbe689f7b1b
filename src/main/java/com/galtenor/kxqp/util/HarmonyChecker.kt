package com.galtenor.kxqp.util

import android.content.Context

/**
 * Tells whether an installed app runs on a HarmonyOS system, where its native libraries are not
 * packed in the APK files and have to be read from its ApplicationInfo instead.
 */
object HarmonyChecker {
    private val harmonyOs: Boolean by lazy {
        try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            "harmony".equals(buildEx.getMethod("getOsBrand").invoke(null) as? String, ignoreCase = true)
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isHarmonyApp(context: Context, apkPath: String?): Boolean = harmonyOs && !apkPath.isNullOrEmpty()
}
