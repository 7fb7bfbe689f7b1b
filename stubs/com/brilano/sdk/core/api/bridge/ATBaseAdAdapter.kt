/*
 * Stand-in for the TopOn SDK's network adapter (not served), which the app reads by reflection for
 * the price of network 2: the placeholder's price is none.
 */
package com.brilano.sdk.core.api.bridge

open class ATBaseAdAdapter {
    val trackingInfo: ATTrackingInfo = ATTrackingInfo()
}

class ATTrackingInfo {
    /** The network's price of the filled ad. */
    fun uv(): Double = 0.0
}
