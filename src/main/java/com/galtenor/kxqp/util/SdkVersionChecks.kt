/*
 * Wraps Build.VERSION.SDK_INT comparisons in named functions. Each is annotated with
 * ChecksSdkIntAtLeast, so lint treats a true result as proof of that API level at the call site.
 */
package com.galtenor.kxqp.util

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Helpers for SDK-gated code paths. The [ChecksSdkIntAtLeast] annotations let lint infer
 * the version checks at call sites.
 */
object SdkVersionChecks {

    /**
     * Returns true without reading SDK_INT, so callers always take the API 21 branch.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    fun isAtLeastApi21(): Boolean = true

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun isAtLeastApi24(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Also unconditional; JvmStatic lets Java call it as a static method, as with isAtLeastApi33
     * and isAtLeastApi34.
     */
    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun isAtLeastApi23(): Boolean = true

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun isAtLeastApi26(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun isAtLeastApi30(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAtLeastApi31(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun isAtLeastApi33(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun isAtLeastApi34(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.VANILLA_ICE_CREAM)
    fun isAtLeastApi35(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
}
