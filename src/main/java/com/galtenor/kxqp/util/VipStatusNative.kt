/*
 * Declares JNI native methods on a singleton; each call needs a matching native implementation
 * registered at runtime. The only Kotlin state is a nullable Int cache field that starts null.
 */
package com.galtenor.kxqp.util

import android.content.Context

object VipStatusNative {

    private var cachedVipLevel: Int? = null

    /**
     * l, p and m are private, so only code inside this object can call them.
     */
    private external fun l(context: Context): Int

    private external fun p(vipStatus: Int)

    private external fun m(context: Context): Int

    external fun a(vipStatus: Int): Boolean

    external fun b(context: Context): Boolean

    external fun c(vipStatus: Int): Boolean

    external fun d(context: Context): Boolean

    external fun e(vipStatus: Int): Boolean

    external fun f(context: Context): Boolean

    external fun g(vipStatus: Int): Boolean

    external fun h(context: Context): Boolean

    external fun i(vipStatus: Int): Boolean

    external fun j(context: Context): Boolean

    external fun k(context: Context): Int

    external fun n(context: Context): Boolean

    external fun o(context: Context, vipStatus: Int)

}
