/*
 * Bundles a code and a SplashInfo with a no-argument callback to invoke.
 */
package com.galtenor.kxqp.bean

import com.galtenor.kxqp.model.SplashInfo

class SplashCallbackInfo(val code: Int, val splashInfo: SplashInfo, val callback: () -> Unit)
