/*
 * Pairs a position id and splash info with a no-argument callback.
 */
package abtest

import com.galtenor.kxqp.model.SplashInfo

class SplashRequest(
    val positionId: Int, val splashInfo: SplashInfo, val callback: () -> Unit
)
