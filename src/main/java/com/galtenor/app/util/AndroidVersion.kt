package com.galtenor.app.util

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Android 版本检测工具类
 *
 * 提供基于 Android API 级别的版本判断方法。
 *
 * 使用方式：
 *   if (AndroidVersion.isAtLeastTiramisu()) { ... }
 *   val needsNotifisPermission = AndroidVersion.isAtLeastTiramisu()
 *
 * 覆盖 API 级别：21 (Lollipop) ~ 35 (VanillaIceCream)
 */
object AndroidVersion {
    /**
     * 是否 >= Android 5.0 (API 21)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    fun isAtLeastLollipop(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * 是否 >= Android 6.0 (API 23)
     */
    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun isAtLeastMarshmallow(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * 是否 >= Android 7.0 (API 24)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun isAtLeastNougat(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * 是否 >= Android 8.0 (API 26)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun isAtLeastOreo(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * 是否 >= Android 11 (API 30)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun isAtLeastR(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * 是否 >= Android 12 (API 31)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAtLeastS(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * 是否 >= Android 13 (API 33)
     */
    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun isAtLeastTiramisu(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * 是否 >= Android 14 (API 34)
     */
    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun isAtLeastUpsideDownCake(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * 是否 >= Android 15 (API 35)
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.VANILLA_ICE_CREAM)
    fun isAtLeastVanillaIceCream(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
}
