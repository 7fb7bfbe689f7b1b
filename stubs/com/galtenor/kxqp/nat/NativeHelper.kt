package com.galtenor.kxqp.nat

import android.content.Context

/**
 * Stand-in for the app's native library hook that KXQPApplication calls first in
 * attachBaseContext. The native library is not part of this build; nothing is loaded here.
 */
object NativeHelper {
    @JvmStatic
    fun onAttachBaseContext(base: Context) {
    }
}
