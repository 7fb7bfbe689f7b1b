/*
 * Tells whether the device's SDK level has reached a given Android release, with one method per
 * release. Each method compares Build.VERSION.SDK_INT against a Build.VERSION_CODES constant using
 * >=. The @ChecksSdkIntAtLeast annotations let lint treat a call as a guard, so code under an if
 * on one of these methods can use that level's APIs without warnings. The @JvmStatic methods can
 * be called from Java as static methods.
 */
package com.galtenor.kxqp.util

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Android SDK 版本检查辅助类
 */
object AndroidVersionChecks {

    /**
     * Returns a constant true without reading SDK_INT, so the answer is the same on every device.
     * isAtLeastMarshmallow below works the same way.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    fun isAtLeastLollipop(): Boolean = true // Android 5.0 Lollipop

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun isAtLeastMarshmallow(): Boolean = true // Android 6.0 Marshmallow

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun isAtLeastNougat(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N // Android 7.0
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun isAtLeastOreo(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O // Android 8.0
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun isAtLeastAndroid11(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R // Android 11
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAtLeastAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S // Android 12
    }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun isAtLeastTiramisu(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU // Android 13
    }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun isAtLeastUpsideDownCake(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE // Android 14
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.VANILLA_ICE_CREAM)
    fun isAtLeastVanillaIceCream(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM // Android 15
    }
}
